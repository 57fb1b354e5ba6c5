package com.pelrotia.stub.engine;

import com.rd.xpk.editor.modal.MediaObject;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Stand-in for the native video engine's media-object store (the natives of MediaObject): each
 * object keeps its values by key, as the engine does, so what the Java side sets it reads back.
 */
@Implements(MediaObject.class)
public class ShadowMediaObject {
    /** The engine numbers each object it makes; a copy then takes the id its constructor sets. */
    private static int lastId;
    private HashMap<Integer, Long> values = new HashMap<Integer, Long>();
    private HashMap<Integer, byte[]> bytes = new HashMap<Integer, byte[]>();
    private HashMap<Integer, ArrayList<Long>> arrays = new HashMap<Integer, ArrayList<Long>>();

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected void native_setup(MediaObject from) {
        if (from != null) {
            ShadowMediaObject other = Shadow.extract(from);
            values = new HashMap<Integer, Long>(other.values);
            bytes = new HashMap<Integer, byte[]>(other.bytes);
            for (Integer key : other.arrays.keySet()) {
                arrays.put(key, new ArrayList<Long>(other.arrays.get(key)));
            }
        } else {
            values.put(1, (long) nextId());
        }
    }

    private static synchronized int nextId() {
        return ++lastId;
    }

    @Implementation
    protected void native_setData(int type, int data) {
        values.put(type, (long) data);
    }

    @Implementation
    protected void native_setData(int type, long data) {
        values.put(type, data);
    }

    @Implementation
    protected int native_setData(int type, byte[] data) {
        bytes.put(type, data);
        return 0;
    }

    @Implementation
    protected int native_getInteger(int type) {
        return (int) native_getLong(type);
    }

    @Implementation
    protected long native_getLong(int type) {
        Long v = values.get(type);
        // A new clip plays at its own speed: 100 percent (type 19) until one is set.
        return v == null ? (type == 19 ? 100 : 0) : v;
    }

    @Implementation
    protected byte[] native_getByteArray(int type) {
        return bytes.get(type);
    }

    private ArrayList<Long> array(int type) {
        ArrayList<Long> a = arrays.get(type);
        if (a == null) {
            a = new ArrayList<Long>();
            arrays.put(type, a);
        }
        return a;
    }

    /** An index outside the array appends. */
    @Implementation
    protected void native_setArrayData(int type, int index, long value) {
        ArrayList<Long> a = array(type);
        if (index < 0 || index >= a.size()) {
            a.add(value);
        } else {
            a.set(index, value);
        }
    }

    @Implementation
    protected long native_getArrayData(int type, int index) {
        ArrayList<Long> a = array(type);
        return index >= 0 && index < a.size() ? a.get(index) : 0;
    }

    @Implementation
    protected int native_getArrayDataSize(int type) {
        return array(type).size();
    }

    /** Removes the array; the index it had, or -1 when there was none. */
    @Implementation
    protected int native_removeArrayData(int type) {
        return arrays.remove(type) != null ? 0 : -1;
    }
}
