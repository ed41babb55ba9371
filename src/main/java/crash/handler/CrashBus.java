/*
 * Holds four untyped fields whose concrete types depend on which constructor built the instance,
 * and each method casts them to the types one constructor supplies. The Context constructor,
 * reached lazily through getInstance, backs getReporter, which builds and caches one reporter per
 * crash type. The Context plus ActionMode.Callback constructor backs the action-mode callbacks,
 * which wrap each appcompat mode and menu once and forward to the platform callback. The integer
 * constructor fills the fields with empty collections chosen by kind: kind 4 matches the HashMap
 * and ArrayList casts of the fragment methods, and kind 2 the SimpleArrayMap cast in visit. The
 * four-argument constructor backs uploadLog.
 */
package crash.handler;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import androidx.collection.ArraySet;
import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import com.apm.lite.CrashType;

import dispatch.MainHandlerCallback;

import emoji.TextBuffer;
import emoji.VisitHelper;

import fragment.FragmentNode;
import fragment.FragmentRecord;
import fragment.FragmentStore;
import fragment.FragmentUtils;
import fragment.SavedState;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import androidx.appcompat.view.menu.MenuItemWrapperICS;
import androidx.appcompat.view.menu.MenuWrapperICS;
import androidx.core.internal.view.SupportMenu;

import androidx.core.internal.view.SupportMenuItem;

import metadata.MetadataEntry;
import metadata.MetadataTable;

import net.LogUploader;

import org.json.JSONObject;

import pool.CacheEntry;
import pool.ObjectPool;

import reporting.ReporterConfig;
import reporting.ReporterFactory;
import reporting.ReporterImpl;

import store.CrashStore;

import upload.LogUploadConfig;
import upload.UploadCallback;

import util.AppInfo;
import util.CrashUtils;
import util.DeviceInfo;

public final class CrashBus implements androidx.appcompat.view.ActionMode.Callback, UploadCallback {
    public static CrashBus fallback;
    /**
     * Created on first use by getInstance; volatile, so a thread that reads it non-null sees the
     * write made by another thread.
     */
    public static volatile CrashBus instance;

    /**
     * Per constructor: a MetadataTable, a HashMap of reporters, the platform ActionMode.Callback,
     * a LogUploadConfig, or a collection chosen by kind.
     */
    public final Object callbackMap;
    /**
     * Per constructor: the char array of codepoints, the application Context, a crash directory
     * File, or a collection or Handler chosen by kind.
     */
    public final Object context;
    /**
     * Per constructor: a TextBuffer, the ReporterConfig, the list of ActionModeWrappers, a
     * DeviceInfo, or a collection chosen by kind.
     */
    public Object pending;
    /**
     * Per constructor: a Typeface, the CrashStore, the menu-wrapper cache, an AppInfo, or a
     * collection chosen by kind.
     */
    public Object registry;

    public CrashBus(Typeface typeface, MetadataTable metadataTable) {
        this.registry = typeface;
        this.callbackMap = metadataTable;
        this.pending = new TextBuffer(1024);
        // Reads the entry count of the vector in field slot 6. A zero slot offset means the field
        // is absent and the count is 0. Otherwise the int at the slot is a relative offset to the
        // vector, and the vector's first int is its length.
        int listOffset = metadataTable.offset(6);
        int charCount;
        if (listOffset != 0) {
            int position = listOffset + metadataTable.position;
            int vectorStart = metadataTable.buffer.getInt(position) + position;
            charCount = metadataTable.buffer.getInt(vectorStart);
        }
        else {
            charCount = 0;
        }

        // Two chars per entry, so a codepoint above U+FFFF fits as a surrogate pair; entry 3, for
        // example, is written starting at char 6.
        this.context = new char[charCount * 2];
        int listOffset2 = metadataTable.offset(6);
        int entryCount;

        if (listOffset2 != 0) {
            int position2 = listOffset2 + metadataTable.position;
            int vectorStart2 = metadataTable.buffer.getInt(position2) + position2;
            entryCount = metadataTable.buffer.getInt(vectorStart2);
        }
        else {
            entryCount = 0;
        }

        for (int index = 0; index < entryCount; ++index) {
            VisitHelper visitHelper = new VisitHelper(this, index);
            MetadataEntry entry = visitHelper.entry();
            int value = entry.offset(4);
            // An entry with no field in slot 4 writes codepoint 0. toChars writes one char for a
            // BMP codepoint and two otherwise, so the second slot of a pair may stay unused.
            Character.toChars(value != 0 ? entry.buffer.getInt(value + entry.position) : 0, (char[]) this.context, index * 2);
            // The range added below ends at codepointLength - 1, so each entry must report at
            // least one codepoint.
            CrashUtils.check("invalid metadata codepoint length", visitHelper.codepointLength() > 0);
            ((TextBuffer) this.pending).add(visitHelper, 0, visitHelper.codepointLength() - 1);
        }
    }

    public CrashBus(Context context) {
        this.callbackMap = new HashMap();
        this.context = context;
        // A failure here is caught so construction still completes, and pending or registry may
        // then stay null.
        try {
            this.pending = ReporterConfig.getDefault();
            this.registry = new CrashStore(null);
        }
        catch (Throwable ex) {
            com.apm.lite.d_2.d();
        }
    }

    /**
     * pending holds the ActionModeWrapper list and registry the menu-wrapper cache that
     * getActionModeWrapper and getMenuWrapper use.
     */
    public CrashBus(Context context, ActionMode.Callback callback) {
        this.context = context;
        this.callbackMap = callback;
        this.pending = new ArrayList();
        this.registry = new SimpleArrayMap();
    }

    public CrashBus(AppInfo appInfo, LogUploadConfig log, File crashDir, DeviceInfo device) {
        this.registry = appInfo;
        this.callbackMap = log;
        this.context = crashDir;
        this.pending = device;
    }

    /**
     * Kinds 4 and 9 leave registry null, and kind 9 leaves pending null as well. Any kind other
     * than 2, 4, 5, 6 and 9 falls to the default branch.
     */
    public CrashBus(int kind) {
        switch (kind) {
            case 2: {
                this.callbackMap = new ObjectPool(10, 1);
                this.registry = new SimpleArrayMap();
                this.pending = new ArrayList();
                this.context = new HashSet();
                return;
            }
            case 4: {
                this.pending = new ArrayList();
                this.callbackMap = new HashMap();
                this.context = new HashMap();
                return;
            }
            case 5: {
                this.callbackMap = new ArrayMap();
                this.context = new SparseArray();
                this.pending = new ArraySet();
                this.registry = new ArrayMap();
                return;
            }
            case 6: {
                this.callbackMap = new HashMap();
                this.context = new HashMap();
                this.pending = new HashMap();
                this.registry = null;
                return;
            }
            case 9: {
                this.callbackMap = new Object();
                // Messages for this handler run on the main thread and go to a MainHandlerCallback
                // that receives this bus.
                this.context = new Handler(Looper.getMainLooper(), new MainHandlerCallback(this));
                return;
            }
            default: {
                this.callbackMap = new ObjectPool(256, 0);
                this.context = new ObjectPool(256, 0);
                this.pending = new ObjectPool(256, 0);
                this.registry = new CacheEntry[32];
            }
        }
    }

    public static CrashBus getInstance() {
        // Builds the Context-based bus on the first call, using the static context read from
        // com.apm.lite.f_2.a. When that context is null, the call throws IllegalArgumentException
        // instead of returning null.
        if (instance == null) {
            Context appContext = com.apm.lite.f_2.a;
            if (appContext != null) {
                instance = new CrashBus(appContext);
            }
            else {
                throw new IllegalArgumentException("NpthBus not init");
            }
        }

        return instance;
    }

    @Override
    public final boolean onActionItemClicked(androidx.appcompat.view.ActionMode holder, MenuItem menuItem) {
        // Each callback replaces the appcompat mode with its cached ActionModeWrapper and wraps
        // the menu or item, so the platform callback sees the same wrapper across create, prepare,
        // click and destroy.
        return ((ActionMode.Callback) this.callbackMap).onActionItemClicked(this.getActionModeWrapper(holder), new MenuItemWrapperICS((Context) this.context, (SupportMenuItem) menuItem));
    }

    @Override
    public final boolean onPrepareActionMode(androidx.appcompat.view.ActionMode holder, Menu menuModel) {
        return ((ActionMode.Callback) this.callbackMap).onPrepareActionMode(this.getActionModeWrapper(holder), this.getMenuWrapper(menuModel));
    }

    @Override
    public final void onDestroyActionMode(androidx.appcompat.view.ActionMode holder) {
        ((ActionMode.Callback) this.callbackMap).onDestroyActionMode(this.getActionModeWrapper(holder));
    }

    @Override
    public final boolean onCreateActionMode(androidx.appcompat.view.ActionMode holder, Menu menuModel) {
        return ((ActionMode.Callback) this.callbackMap).onCreateActionMode(this.getActionModeWrapper(holder), this.getMenuWrapper(menuModel));
    }

    @Override  // upload.UploadCallback
    public final void uploadLog(JSONObject json) {
        // Sends the JSON text to the configured endpoint, together with the logZip file inside the
        // crash directory and the map CrashUtils.merge builds from the app and device data.
        LogUploader.upload(((LogUploadConfig) this.callbackMap).endpoint, json.toString(), new File((File) this.context, "logZip"), CrashUtils.merge(((AppInfo) this.registry).data, ((DeviceInfo) this.pending).data));
    }

    /**
     * Returns the cached factory for the type when there is one. Otherwise it builds a
     * ReporterImpl whose last argument is picked by ordinal and caches it. For example, ordinal 2
     * builds one with 5, and a second call for that type returns the same object from the map.
     */
    public final ReporterFactory getReporter(CrashType crashType) {
        Map reporters = (Map) this.callbackMap;
        ReporterFactory factory = (ReporterFactory) reporters.get(crashType);
        if (factory != null) {
            return factory;
        }

        Object config = this.pending;
        Object appContext = this.context;
        // Ordinals 0 to 5 map to 4, 3, 5, 0, 2 and 1. Any other ordinal leaves factory null, which
        // is never cached, so each such call returns null.
        switch (crashType.ordinal()) {
            case 0: {
                factory = new ReporterImpl((Context) appContext, (ReporterConfig) config, (CrashStore) this.registry, 4);
                break;
            }
            case 1: {
                factory = new ReporterImpl((Context) appContext, (ReporterConfig) config, (CrashStore) this.registry, 3);
                break;
            }
            case 2: {
                factory = new ReporterImpl((Context) appContext, (ReporterConfig) config, (CrashStore) this.registry, 5);
                break;
            }
            case 3: {
                factory = new ReporterImpl((Context) appContext, (ReporterConfig) config, (CrashStore) this.registry, 0);
                break;
            }
            case 4: {
                factory = new ReporterImpl((Context) appContext, (ReporterConfig) config, (CrashStore) this.registry, 2);
                break;
            }
            case 5: {
                factory = new ReporterImpl((Context) appContext, (ReporterConfig) config, (CrashStore) this.registry, 1);
                break;
            }
            default: {
                break;
            }
        }

        if (factory != null) {
            reporters.put(crashType, factory);
        }

        return factory;
    }

    /**
     * Throws IllegalStateException when the fragment is already in the list. Otherwise it appends
     * the fragment under the list's own lock, the same lock getAddedFragments takes, and marks it
     * added.
     */
    public final void addFragment(FragmentNode fragment) {
        if (((ArrayList) this.pending).contains(fragment)) {
            throw new IllegalStateException("Fragment already added: " + fragment);
        }

        synchronized ((ArrayList) this.pending) {
            ((ArrayList) this.pending).add(fragment);
        }

        fragment.added = true;
    }

    /**
     * makeInactive leaves null under a fragment's key instead of removing the key; this call drops
     * every such key in one pass.
     */
    public final void clearNulls() {
        ((HashMap) this.callbackMap).values().removeAll(Collections.singleton(null));
    }

    /**
     * Depth-first topological sort. A node joins result only after every node in its registry edge
     * list, so dependencies come first: with edges A to B and B to C, visiting A yields C, B, A.
     * visiting holds the nodes on the current path, and meeting one again, as in A to B to A,
     * throws. Nodes already in result are skipped, so a shared dependency appears once.
     */
    public final void visit(Object node, ArrayList result, HashSet visiting) {
        if (result.contains(node)) {
            return;
        }

        if (visiting.contains(node)) {
            throw new RuntimeException("This graph contains cyclic dependencies");
        }

        visiting.add(node);
        ArrayList edges = (ArrayList) ((SimpleArrayMap) this.registry).get(node);
        if (edges != null) {
            int size = edges.size();
            for (int index = 0; index < size; ++index) {
                this.visit(edges.get(index), result, visiting);
            }
        }

        visiting.remove(node);
        result.add(node);
    }

    /**
     * Returns null both when the key is missing and when it maps to the null that makeInactive
     * leaves.
     */
    public final FragmentNode getFragmentByTag(String fragmentTag) {
        FragmentRecord record = (FragmentRecord) ((HashMap) this.callbackMap).get(fragmentTag);
        if (record != null) {
            return record.fragment;
        }

        return null;
    }

    /**
     * For each non-null record whose fragment's who differs, searches that fragment's child
     * manager store recursively. It returns the first hit in HashMap iteration order, or null.
     */
    public final FragmentNode findActiveFragment(String who) {
        Collection<FragmentRecord> fragmentRecords = ((HashMap) this.callbackMap).values();
        for (FragmentRecord record : fragmentRecords) {
            if (record != null) {
                FragmentNode fragment = record.fragment;
                if (!who.equals(fragment.who)) {
                    fragment = fragment.childManager.store.findActiveFragment(who);
                }

                if (fragment != null) {
                    return fragment;
                }
            }
        }

        return null;
    }

    /**
     * Matches holders by identity. The first request for a new holder creates a wrapper and keeps
     * it in the list, so later callbacks for the same mode reuse it.
     */
    public final ActionModeWrapper getActionModeWrapper(androidx.appcompat.view.ActionMode holder) {
        ArrayList wrappers = (ArrayList) this.pending;
        int size = wrappers.size();
        for (int index = 0; index < size; ++index) {
            ActionModeWrapper wrapper = (ActionModeWrapper) wrappers.get(index);
            if (wrapper != null && wrapper.wrapped == holder) {
                return wrapper;
            }
        }

        ActionModeWrapper created = new ActionModeWrapper((Context) this.context, holder);
        wrappers.add(created);
        return created;
    }

    /**
     * Skips the null slots that makeInactive leaves behind.
     */
    public final ArrayList getActiveFragmentList() {
        ArrayList records = new ArrayList();
        Collection<FragmentRecord> fragmentRecords = ((HashMap) this.callbackMap).values();
        for (FragmentRecord record : fragmentRecords) {
            if (record != null) {
                records.add(record);
            }
        }

        return records;
    }

    /**
     * Adds one element per key, with null for inactive keys, so the size always equals the map
     * size.
     */
    public final ArrayList getActiveFragmentsWithNulls() {
        ArrayList fragments = new ArrayList();
        Collection<FragmentRecord> fragmentRecords = ((HashMap) this.callbackMap).values();
        for (FragmentRecord record : fragmentRecords) {
            FragmentNode fragment = null;
            if (record != null) {
                fragment = record.fragment;
            }

            fragments.add(fragment);
        }

        return fragments;
    }

    public final List getAddedFragments() {
        // Returns the shared immutable empty list when nothing has been added. Otherwise it
        // returns a copy taken under addFragment's lock, so callers can iterate while fragments
        // are added.
        if (((ArrayList) this.pending).isEmpty()) {
            return Collections.emptyList();
        }

        synchronized ((ArrayList) this.pending) {
            return new ArrayList((ArrayList) this.pending);
        }
    }

    public final Menu getMenuWrapper(Menu menuModel) {
        // Caches one MenuWrapperICS per menu, so repeated create and prepare calls for the same
        // menu get the same wrapper.
        Menu menu = (Menu) ((SimpleArrayMap) this.registry).get(menuModel);
        if (menu == null) {
            menu = new MenuWrapperICS((Context) this.context, (SupportMenu) menuModel);
            ((SimpleArrayMap) this.registry).put(menuModel, menu);
        }

        return menu;
    }

    public final void makeActive(FragmentRecord record) {
        boolean active;
        FragmentNode fragment = record.fragment;
        // An existing non-null record is kept, while a null left by makeInactive counts as absent
        // and is replaced.
        if (((HashMap) this.callbackMap).get(fragment.who) != null) {
            active = true;
        }
        else {
            active = false;
        }

        if (!active) {
            ((HashMap) this.callbackMap).put(fragment.who, record);
            if (FragmentUtils.isLoggingEnabled(2)) {
                Log.v("FragmentManager", "Added fragment to active set " + fragment);
            }
        }
    }

    public final void makeInactive(FragmentRecord record) {
        FragmentNode fragment = record.fragment;
        // Retained fragments are also removed from the FragmentStore held in registry.
        if (fragment.retainInstance) {
            ((FragmentStore) this.registry).removeRetained(fragment);
        }

        // The key stays, mapped to null. The verbose log is written only when a non-null record
        // was there before.
        if (((HashMap) this.callbackMap).put(fragment.who, null) != null && FragmentUtils.isLoggingEnabled(2)) {
            Log.v("FragmentManager", "Removed fragment from active set " + fragment);
        }
    }

    public final SavedState setSavedState(String who, SavedState state) {
        Object previous;
        // A non-null state is stored under who and a null one removes the entry. Either way the
        // previous state, or null, is returned.
        if (state != null) {
            previous = ((HashMap) this.context).put(who, state);
        }
        else {
            previous = ((HashMap) this.context).remove(who);
        }

        return (SavedState) previous;
    }
}
