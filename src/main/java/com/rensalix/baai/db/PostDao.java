/*
 * Saves, deletes and queries Post records in Db's container. Single lookups match the id field;
 * loadPosts pages all posts by their ct value through a db4o query, and loadPostsFromUser filters
 * one user's posts with a native predicate and sorts them by ct. save removes the copy loadPost
 * finds before storing, so a save replaces the earlier record; nothing here commits.
 */
package com.rensalix.baai.db;

import android.util.Log;

import com.db4o.ObjectSet;
import com.db4o.query.Constraint;
import com.db4o.query.Predicate;
import com.db4o.query.Query;
import com.rensalix.baai.vo.Post;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class PostDao {
	private static final String TAG = PostDao.class.getSimpleName();

	public void save(Post post) {
        Post olderPost = loadPost(post.getId());
        if (olderPost != null) {
            delete(olderPost);
        }
		Db.db().store(post);
	}

	/**
	 * Deletes nothing when no post has this id.
	 */
	public void delete(String id) {
		Post post = loadPost(id);
		if (post != null) {
			Db.db().delete(post);
		}
	}

    public void delete(Post post) {
        Db.db().delete(post);
    }

	public Post loadPost(String id) {
		Query query = Db.db().query();
		query.constrain(Post.class);
		query.descend("id").constrain(id);
		ObjectSet<Post> set = query.execute();
		return set.hasNext() ? set.next() : null;
	}

	public boolean isExistInLocal(String id) {
		Query query = Db.db().query();
		query.constrain(Post.class);
		query.descend("id").constrain(id);
		ObjectSet<Post> set = query.execute();
		return set.hasNext();
	}

    /**
     * Bounds and limit follow the same rules as NoticeDao.loadNotices: 0 disables a bound, both
     * bounds are exclusive, newest first, limit 0 means all. Unlike there, an empty result is an
     * empty list, not null.
     */
    public List<Post> loadPosts(long since, long until, int limit) {

        Query q = Db.db().query();
        q.constrain(Post.class);

        Constraint untilCons = null;
        if (until != 0) {
            untilCons = q.descend("ct").constrain(until).smaller();
        }
        if (since != 0 && until != 0) {
            q.descend("ct").constrain(since).greater().and(untilCons);
        } else if (since != 0) {
            q.descend("ct").constrain(since).greater();
        } else if (until != 0) {
            Log.e(TAG, "LOAD UNTIL " + until);
            q.descend("ct").constrain(until).smaller();
        }

        q.descend("ct").orderDescending();

        List<Post> result = new ArrayList<Post>();
        boolean isLimit = limit != 0;
        ObjectSet<Post> msgSet = q.execute();
        if (isLimit) {
            if(msgSet.size() <= limit) {
                result.addAll(msgSet);
            } else {
                result.addAll(msgSet.subList(0, limit));
            }
        } else {
            result.addAll(msgSet);
        }
        Log.e(TAG, "LOAD COUNT " + result.size());
        return result;
    }

    /**
     * Unlike loadPosts, bounds here are inclusive and any value of 0 or below disables one: since
     * 100 with until 200 keeps ct from 100 to 200. Every stored post is passed to match, which
     * calls getUser().getuId(), so posts are expected to carry a user with an id; a post from
     * another user is rejected before the ct checks.
     */
    public List<Post> loadPostsFromUser(final String uid, final long since, final long until, int limit) {
        ObjectSet<Post> posts = Db.db().query(new Predicate<Post>(){
            @Override
            public boolean match(Post post) {
                boolean matches = post.getUser().getuId().equals(uid);
                if (matches) {
                    if (since > 0) {
                        matches = matches && post.getCt() >= since;
                        if (!matches) {
                            return matches;
                        }
                    }

                    if (until > 0) {
                        matches = matches && post.getCt() <= until;
                    }
                }
                return matches;
            }
        },new Comparator<Post>(){
            @Override
            public int compare(Post candidatePost1, Post candidatePost2) {
                return candidatePost2.getCt() > candidatePost1.getCt() ? 1 : candidatePost2.getCt() < candidatePost1.getCt() ? -1 : 0;
            }
        });

        List<Post> result = new ArrayList<Post>();

        boolean isLimit = limit != 0;
        if (isLimit) {
            if (posts.size() <= limit) {
                result.addAll(posts);
            } else { // size > limit
                // Keeps the first limit entries of the sorted set, the newest. For example, 25
                // matches with limit 10 keep positions 0 to 9.
                result.addAll(posts.subList(0, limit));
            }
        } else {
            result.addAll(posts);
        }

        Log.e(TAG, "user LOAD COUNT " + result.size());
        return result;
    }
}
