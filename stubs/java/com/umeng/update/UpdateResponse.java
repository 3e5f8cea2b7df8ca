// Stand-in for Umeng's com.umeng.update.UpdateResponse (type only: the stand-in never has one).
package com.umeng.update;

public class UpdateResponse {
}
