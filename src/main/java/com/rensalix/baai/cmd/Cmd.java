package com.rensalix.baai.cmd;

/**
 * Command模式
 * 类指令, 接口指令
 * 
 * 封装<在异步线程执行的具体代码类>，和具体回调操作，支持泛型，解耦
 *
 * UI层负责接口类的初始化，回调方法的实现，执行操作(exe)
 *
 * 逻辑处理代码写在接口类的实现里，和结果在实现里做各种(异步)回调处理，最终在回调里再返回
 *
 * getter setter公开传参数进入接口类方法，构建类的时候，也能构造参数
 *
 */
public interface Cmd<E> {
	
	/**
	 * Starts the command; a result or an error is reported through cb.done.
	 */
	void exe(Cb<E> cb);
	
	/**
	 * Callback
	 * @param <T>
	 */
	public interface Cb<T>{
		/**
		 * 回调
		 * @param ex
		 * @param t
		 */
		void done(Throwable ex,T t);
	}
}
