/*
 * Caches the user's actions in memory, mirrors changes to the database and builds the JSON batch
 * of actions not yet sent. Every action is kept by key in actionsByKey. Active ones also go into a
 * newest-first set and into per-type, per-category sets. Inactive or partly saved ones go into
 * unsavedActions, and saved items into actionIndex, through indexAction. Mutations update the
 * like, purchase and saved counters, notify listeners and schedule PeriodicTasksService. toJson
 * and resetAndUpload work as a pair through pendingActions.
 */
package com.solnoto.chillx.model;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.callback.ActionListener;
import com.solnoto.chillx.database.ChillXDatabase;
import com.solnoto.chillx.fragment.ProfileItemsFragment;
import com.solnoto.chillx.service.PeriodicTasksService;
import com.solnoto.chillx.util.PackageUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the user's actions in memory, builds their JSON representation and
 * tracks the like, purchase and saved counters.
 */
public class ActionManager {
    private static final String TAG = ActionManager.class.getSimpleName();

    /**
     * Changed only through updateCounters, which adds one for an active action and subtracts one
     * for an inactive one.
     */
    public int likeCount, purchaseCount, savedCount;

    /**
     * Holds every known action, active or not, under UserAction.getKey, so lookups work after an
     * action is switched off.
     */
    public Map<String, UserAction> actionsByKey;
    public ItemRegistry actionIndex;

    /**
     * Orders actions newest first, with undated actions after dated ones and compared by key
     * ignoring case among themselves. Two different actions with the same date get -1, not 0, so a
     * TreeSet keeps both.
     */
    private Comparator timeComparator = new Comparator() {
        public int compare(Object lhsO, Object rhsO) {
            UserAction lhs = (UserAction) lhsO, rhs = (UserAction) rhsO;
            if (rhs.date == null && lhs.date == null) {
                return lhs.getKey().compareToIgnoreCase(rhs.getKey());
            } else if (rhs.date != null) {
                if (lhs.date == null) return 1;
                if (lhs.equals(rhs)) return 0;
                if (lhs.date.after(rhs.date)) return -1;
                if (lhs.date.before(rhs.date)) return 1;
            }
            return -1;
        }
    };

    /**
     * Reads and writes in addAction, removeAction and toJson lock on this set itself.
     */
    SortedSet<UserAction> sortedActions = new TreeSet<UserAction>(timeComparator);
    /**
     * Maps action type to category to a sorted set. The ProfileCategory.all entry is created
     * together with each inner map, so it exists for every type present.
     */
    ConcurrentMap<UserAction.ActionType, Map<ProfileItemsFragment.ProfileCategory, SortedSet<UserAction>>>
            actionsByType = new ConcurrentHashMap<>();
    /**
     * Holds actions passed through indexAction that addAction has not since taken back. toJson
     * also scans it for unsent actions.
     */
    private Set<UserAction> unsavedActions = new HashSet<>();
    /**
     * Filled by toJson with the actions it marked as sent, so resetAndUpload can revert them.
     */
    public List<UserAction> pendingActions;
    public List<ActionListener> listeners = new ArrayList<>();

    private ChillX context;

    public ActionManager(ChillX context) {
        this.context = context;
        actionsByKey = new HashMap<>();
        actionIndex = new ItemRegistry();
    }

    public final boolean hasAction(int contentId, UserAction.ActionType actionType) {
        return actionsByKey.containsKey(UserAction.keyOf(contentId, actionType));
    }

    public final boolean hasAction(UserAction action) {
        return actionsByKey.containsKey(action.getKey());
    }

    public final UserAction getAction(int contentId, UserAction.ActionType actionType) {
        return actionsByKey.get(UserAction.keyOf(contentId, actionType));
    }

    public final UserAction findAction(Object o) {
        return actionIndex.find(o);
    }

    /**
     * Session items go only into sortedActions and actionsByKey. Other actions are also filed
     * under their type's "all" set and, when contentType is set, under its ad category, and they
     * update the counters.
     */
    public final void addAction(UserAction action) {
        synchronized (sortedActions) {
            sortedActions.add(action);
        }
        if (!(action instanceof SessionItem)) {
            Map<ProfileItemsFragment.ProfileCategory, SortedSet<UserAction>> map;
            SortedSet<UserAction> list;
            UserAction.ActionType key = action.actionType;

            if (actionsByType.containsKey(key)) {
                map = actionsByType.get(key);
                list = map.get(ProfileItemsFragment.ProfileCategory.all);
            } else {
                map = new HashMap<>();
                actionsByType.put(key, map);
                list = new TreeSet<>(timeComparator);
                map.put(ProfileItemsFragment.ProfileCategory.all, list);
            }

            if (action.contentType != null) {
                ProfileItemsFragment.ProfileCategory keyType = action.contentType.getAdCategory();
                SortedSet<UserAction> typelist;
                if (map.containsKey(keyType)) {
                    typelist = map.get(keyType);
                } else {
                    typelist = new TreeSet<>(timeComparator);
                    map.put(keyType, typelist);
                }
                typelist.add(action);
            }
            list.add(action);

            updateCounters(action);

            // An active saved item leaves the offline lookup index, which indexAction fills for
            // saved items.
            if (action instanceof SavedItem) {
                actionIndex.remove((SavedItem) action);
            }
        }
        actionsByKey.put(action.getKey(), action);
        unsavedActions.remove(action);
    }

    public final void removeAction(UserAction action, ChillX chillX) {
        // Returns early when the action is not in the sorted set, which is checked through
        // timeComparator rather than equals.
        if (!sortedActions.contains(action))
            return;
        synchronized (sortedActions) {
            sortedActions.remove(action);
        }
        if (!(action instanceof SessionItem)) {
            if (action.contentType != null) {
                actionsByType.get(action.actionType).get(action.contentType.getAdCategory()).remove(action);
            }

            actionsByType.get(action.actionType).get(ProfileItemsFragment.ProfileCategory.all).remove(action);
        }
        // Persists the action with its active flag cleared in the call, then moves it to the
        // unsaved set. indexAction also runs updateCounters on it.
        action.saveAndPersist(chillX, false, false);
        indexAction(action);
    }

    public final boolean toggleAction(ChillX chillX, int contentId, UserAction.ActionType actionType) {
        // The key must already be in actionsByKey, because a null result would fail on the next
        // line.
        UserAction action = actionsByKey.get(UserAction.keyOf(contentId, actionType));
        if (!action.action) { // toggled
            action.saveAndPersist(chillX, true, true);
            addAction(action);
        } else {
            removeAction(action, chillX);
        }
        scheduleJob(chillX);
        // Returns the flag as left by saveAndPersist or removeAction, so the new state after the
        // toggle.
        return action.action;
    }

    /**
     * Parses value by the action's subtype. The first matching instanceof branch wins. Each branch
     * stamps the current time, saves the action and leaves sentToServer false, except for
     * purchases, which are marked as already sent.
     */
    public final UserAction updateAction(ChillX chillX, int contentId, UserAction.ActionType actionType, String value) {
        UserAction result = actionsByKey.get(UserAction.keyOf(contentId, actionType));
        if (result instanceof ResumeItem) {
            boolean firstTime = !result.action;
            ((ResumeItem) result).position = Integer.parseInt(value);
            result.updateDate(chillX, new Date(new Date().getTime()), true, true);
            result.sentToServer = false;
            result.action = true; // active
            result.saveToDatabase(chillX);
            // Only a resume item that was inactive before is added, so the sorted sets are not
            // touched on every position update.
            if (firstTime) addAction(result);
        } else if (result instanceof PurchasedItem) {
            ((PurchasedItem) result).purchaseDate = new Date(Long.parseLong(value));
            result.updateDate(chillX, new Date(new Date().getTime()), true, true);
            result.sentToServer = true;
            result.action = true;
            result.saveToDatabase(chillX);
            addAction(result);
        } else if (result instanceof SavedItem) {
            // The limit -1 keeps trailing empty fields. Fields are offline, timestamp, ready,
            // title, path, quality, thumbnail, hd, so at least eight are needed. For example,
            // "true,0,false,T,p,q,th,false" gives an offline item that is not ready, which is only
            // indexed.
            String[] v = value.split(",", -1);
            boolean ready = Boolean.parseBoolean(v[2]);
            SavedItem s = (SavedItem) result;
            s.offline = Boolean.parseBoolean(v[0]);
            s.timestamp = Long.parseLong(v[1]);
            s.ready = ready;
            s.title = v[3];
            s.path = v[4];
            s.quality = v[5];
            s.thumbnail = v[6];
            s.hd = Boolean.parseBoolean(v[7]);
            s.saveAndPersist(chillX, ready, false);
            if (ready) {
                addAction(result);
            } else {
                indexAction(result);
            }
        } else if (result instanceof ProgressAction) {
            // While the previous value is unsent, the new amount is added to it. For example, id
            // 500 unsent plus value 200 gives 700. Once it has been sent, 200 replaces it.
            long pos = Long.parseLong(value);
            if (!((ProgressAction) result).sentToServer) {
                pos += ((ProgressAction) result).id;
            }
            ((ProgressAction) result).id = pos;
            result.updateDate(chillX, new Date(new Date().getTime()), true, true);
            result.sentToServer = false;
            result.saveToDatabase(chillX);
        } else if (result instanceof PlayedItem) {
            ((PlayedItem) result).sequence++;
            result.updateDate(chillX, new Date(new Date().getTime()), true, true);
            result.sentToServer = false;
            result.saveToDatabase(chillX);
        } else if (result instanceof DirectPlayItem) {
            ((DirectPlayItem) result).sequence++;
            result.updateDate(chillX, new Date(new Date().getTime()), true, true);
            result.sentToServer = false;
            result.saveToDatabase(chillX);
        } else if (result instanceof PlayNextItem) {
            ((PlayNextItem) result).sequence++;
            result.updateDate(chillX, new Date(new Date().getTime()), true, true);
            result.sentToServer = false;
            result.saveToDatabase(chillX);
        } else if (result instanceof AppUsageAction) {
            // Accumulates like ProgressAction: unsent elapsed time is added to, and sent time is
            // overwritten.
            long pos = Long.parseLong(value);
            if (!((AppUsageAction) result).sentToServer) {
                pos += ((AppUsageAction) result).elapsedMillis;
            }
            ((AppUsageAction) result).elapsedMillis = pos;
            result.updateDate(chillX, new Date(new Date().getTime()), true, true);
            result.action = true;
            result.sentToServer = false;
            result.saveToDatabase(chillX);
        }
        scheduleJob(chillX);
        return result;
    }

    /**
     * Adds an active action to the caches, otherwise only indexes it, then saves it.
     */
    protected final void refreshAction(ChillX chillX, UserAction action) {
        if (action.action) {
            addAction(action);
        } else {
            indexAction(action);
        }
        action.saveToDatabase(chillX);
        scheduleJob(chillX);
    }

    /**
     * Records the action by key and as unsaved. For saved items it also maintains the lookup index
     * used by findAction.
     */
    public final void indexAction(UserAction action) {
        unsavedActions.add(action);
        actionsByKey.put(action.getKey(), action);
        if (action instanceof SavedItem) {
            // Online saved items are dropped from the index unless they are looked up by string
            // id. Offline items or string-id items are filed by their kind.
            if (!((SavedItem) action).offline && ((SavedItem) action).getSavedKind() != SavedItem.SavedKind.BY_STRING_ID) {
                actionIndex.remove((SavedItem) action);
            } else {
                ItemRegistry registry = this.actionIndex;
                SavedItem item = (SavedItem) action;
                if (item.getSavedKind() == SavedItem.SavedKind.BY_INTEGER_ID) {
                    registry.byIntegerId.put(item.contentId, item);
                } else {
                    if (item.getSavedKind() == SavedItem.SavedKind.BY_TIMESTAMP) {
                        registry.byTimestamp.put(item.timestamp, item);
                    } else {
                        // Items of any kind other than integer id or timestamp are filed by
                        // thumbnail in byStringKey.
                        registry.byStringKey.put(item.thumbnail, item);
                    }
                    // downloads are also looked up by their key
                    if (item.getPlaybackMode() == MediaItem.PlaybackMode.Download && !item.thumbnail.isEmpty()) {
                        registry.byStringId.put(item.thumbnail, item);
                    }
                }
            }
        }
        updateCounters(action);
    }

    public final Map<ProfileItemsFragment.ProfileCategory, SortedSet<UserAction>>
    getActionsByType(UserAction.ActionType key) {
        return actionsByType.get(key);
    }

    /**
     * Merges each category across all action types into new sets, so the result can be changed
     * without touching the caches. The actions inside are still shared.
     */
    public final Map<ProfileItemsFragment.ProfileCategory, SortedSet<UserAction>> getAllActionsByType() {
        Map<ProfileItemsFragment.ProfileCategory, SortedSet<UserAction>> map = new HashMap<>();
        for (Map<ProfileItemsFragment.ProfileCategory, SortedSet<UserAction>> child : actionsByType.values()) {
            for (ProfileItemsFragment.ProfileCategory category : child.keySet()) {
                // The cast relies on addAction creating every inner set as a TreeSet.
                SortedSet<UserAction> list = (SortedSet<UserAction>) ((TreeSet<UserAction>) child.get(category)).clone();
                if (!map.containsKey(category)) {
                    map.put(category, new TreeSet<UserAction>(timeComparator));
                }
                map.get(category).addAll(list);
            }
        }
        return map;
    }

    /**
     * Collects every unsent action from the sorted set and then from the unsaved set. It marks
     * each one as sent before any upload and persists that mark. An action in both sets is emitted
     * only once, because the flag is set on its first pass.
     */
    public final JSONObject toJson(ChillX chillX) {
        pendingActions = new ArrayList<>();
        JSONObject obj = new JSONObject();
        try {
            JSONArray actions = new JSONArray();
            synchronized (sortedActions) {
                for (UserAction a : sortedActions) {
                    if (!a.sentToServer) {
                        actions.put(actionToJson(a, chillX));
                        a.sentToServer = true;
                        pendingActions.add(a);
                    }
                }
            }
            for (UserAction a : unsavedActions) {
                if (!a.sentToServer) {
                    actions.put(actionToJson(a, chillX));
                    a.sentToServer = true;
                    pendingActions.add(a);
                }
            }
            obj.put("Actions", actions);
            ChillXDatabase.getInstance(chillX).markSentToServer(pendingActions);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * a.date must be set, because getTime is called on it. Remark is the position for resume
     * items, for example "1,true,title,path" for saved items, and getRemark for others.
     */
    private static JSONObject actionToJson(UserAction a, ChillX chillX) throws JSONException {
        JSONObject action = new JSONObject();
        action.put("UserID", UserPrefs.getInstance(chillX).getUserId());
        action.put("PContentID", a.contentId);
        action.put("ActionType", a.actionType);
        action.put("Action", a.action ? 1 : 0);
        action.put("Datetime", a.date.getTime());
        action.put("REGID", UserPrefs.getInstance(chillX).getRegistrationId());
        if (a instanceof ResumeItem) {
            action.put("Remark", ((ResumeItem) a).position);
        } else if (a instanceof SavedItem) {
            SavedItem s = (SavedItem) a;
            action.put("Remark", (s.offline ? 1 : 0) + "," + s.ready + "," + s.title + "," + s.path);
        } else {
            action.put("Remark", a.getRemark());
        }
        return action;
    }

    /**
     * Must follow toJson, because pendingActions is null until then. It clears the sent flags so
     * the same actions go into the next batch.
     */
    public final void resetAndUpload(ChillX chillX) {
        for (UserAction u : pendingActions) {
            u.sentToServer = false;
        }
        ChillXDatabase.getInstance(chillX).markSentToServer(pendingActions);
    }

    private void updateCounters(UserAction action) {
        switch (action.actionType) {
            case Liked:
                if (action.action) likeCount++;
                else
                    likeCount--;
                notifyListeners();
                break;

            case Purchased:
                if (action.action) purchaseCount++;
                else
                    purchaseCount--;
                notifyListeners();
                break;

            // Only ready saved items change the count. An inactive paused item keeps its count,
            // and the paused flag is reset after every saved update either way.
            case Saved:
                SavedItem saved = ((SavedItem) action);
                if (saved.ready) {
                    if (action.action) {
                        savedCount++;
                    } else {
                        if (!saved.paused)
                            savedCount--;
                    }
                    notifyListeners();
                }
                saved.paused = false;
                break;
        }
    }

    public final void addListener(ActionListener listener) {
        listeners.add(listener);
        // Calls the listener at once, so it reflects the current counters without waiting for a
        // change.
        listener.onCancel();
    }

    public final void removeListener(ActionListener listener) {
        listeners.remove(listener);
    }

    /**
     * Uses onCancel as the counters-changed signal, as updateCounters and addListener do.
     */
    public final void notifyListeners() {
        for (ActionListener listener : listeners) {
            listener.onCancel();
        }
    }

    public final void notifyListenersRefresh() {
        for (ActionListener listener : listeners) {
            listener.onRefresh();
        }
    }

    /**
     * Empties the action caches only. Counters, actionIndex, pendingActions and listeners are left
     * as they are.
     */
    public final void clearAll() {
        sortedActions.clear();
        actionsByType.clear();
        unsavedActions.clear();
        actionsByKey.clear();
    }

    public final void scheduleJob(ChillX chillX) {
        // Schedules only when the periodic service is not already running and a user id exists.
        // Reusing job id 1 makes a new schedule replace any pending one.
        if (!PackageUtils.isServiceRunning(context, PeriodicTasksService.class) && UserPrefs.getInstance(context).hasUserId()) {
            JobScheduler js = (JobScheduler) chillX.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            ComponentName jobService = new ComponentName(chillX, PeriodicTasksService.class);
            // The job runs on any network and is not kept across a reboot.
            JobInfo ji = new JobInfo.Builder(1, jobService)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).setPersisted(false).build();
            js.schedule(ji);
        }
    }
}
