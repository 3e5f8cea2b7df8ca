/*
 * Reads, lists and replaces Activity records in the db4o container returned by Db.db(), matching
 * single records on the activityId field. saveActivity finds the stored copy through loadActivity
 * and deletes it before storing the new object, so a save replaces the earlier record rather than
 * adding a second one. Nothing here commits; writes persist when Db commits.
 */
package com.rensalix.baai.db;

import android.util.Log;

import com.db4o.ObjectSet;
import com.db4o.query.Query;
import com.rensalix.baai.vo.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityDao {
    private static final String TAG = ActivityDao.class.getSimpleName();

    public Activity loadActivity(String id) {

        Query q = Db.db().query();
        q.constrain(Activity.class);
        q.descend("activityId").constrain(id);
        ObjectSet<Activity> result = q.execute();
        return result.isEmpty() ? null : result.next();
    }

    /**
     * Returns null, not an empty list, when no Activity is stored.
     */
    public List<Activity> loadActivities() {
        Query q = Db.db().query();
        q.constrain(Activity.class);
        List<Activity> activities = new ArrayList<Activity>();
        ObjectSet<Activity> result = q.execute();
        if (result.isEmpty()) {
            activities = null;
        } else {
            activities.addAll(result);
            Log.e(TAG, "activities.size" + activities.size());
        }
        return activities;
    }

    public void saveActivity(Activity activity) {
        Activity old = loadActivity(activity.getActivityId());
        if (old != null) {
            Db.db().delete(old);
            Log.e(TAG, "delete activity ff" + activity.getActivityId());
        }
        Log.e(TAG, "save activity" + activity.getActivityId());
        Db.db().store(activity);
    }


}
