/*
 * Looks up and replaces stored User objects in the db4o database returned by Db.db(), matching on
 * the uId field.
 */
package com.rensalix.baai.db;

import com.db4o.ObjectSet;
import com.db4o.query.Query;
import com.rensalix.baai.vo.User;

/**
 * db4o access to User objects, keyed by the uId field. Db must be open.
 */
public class UserDao {

    public User loadUser(String uId) {
        Query q = Db.db().query();
        q.constrain(User.class);
        // descend names the field by its name, so renaming uId in User breaks this query.
        q.descend("uId").constrain(uId);
        ObjectSet<User> result = q.execute();
        return result.isEmpty() ? null : result.next();
    }

    public void saveUser(User user) {
        // Deleting before storing keeps one User per uId.
        User old = loadUser(user.getuId());
        if (old != null) {
            Db.db().delete(old);
        }
        Db.db().store(user);
    }
}
