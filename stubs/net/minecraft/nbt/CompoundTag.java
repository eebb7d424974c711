// Stand-in for Minecraft's CompoundTag: typed values by key, with the game's type ids.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only byte, int, float, double, string, list and compound values, fewer than Minecraft's
 * tag types.
 */
public class CompoundTag implements Tag {
    private final Map<String, Object> values = new HashMap<>();

    @Override
    public byte getId() { return 10; }

    private static byte idOf(Object value) {
        if (value instanceof Tag tag) return tag.getId();
        if (value instanceof Byte) return 1;
        if (value instanceof Integer) return 3;
        if (value instanceof Float) return 5;
        if (value instanceof Double) return 6;
        return 8;
    }

    public boolean contains(String key) { return values.containsKey(key); }

    public boolean contains(String key, int type) {
        if (!values.containsKey(key)) return false;
        byte id = idOf(values.get(key));
        return id == type || (type == 99 && id >= 1 && id <= 6);
    }

    public void put(String key, Tag tag) { values.put(key, tag); }
    public void putString(String key, String value) { values.put(key, value); }
    public void putInt(String key, int value) { values.put(key, value); }
    public void putFloat(String key, float value) { values.put(key, value); }
    public void putDouble(String key, double value) { values.put(key, value); }
    public void putBoolean(String key, boolean value) { values.put(key, (byte) (value ? 1 : 0)); }

    private Number number(String key) {
        return values.get(key) instanceof Number n ? n : 0;
    }

    public String getString(String key) { return values.get(key) instanceof String s ? s : ""; }
    public int getInt(String key) { return number(key).intValue(); }
    public float getFloat(String key) { return number(key).floatValue(); }
    public double getDouble(String key) { return number(key).doubleValue(); }
    public boolean getBoolean(String key) { return number(key).byteValue() != 0; }

    public CompoundTag getCompound(String key) {
        return values.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public ListTag getList(String key, int type) {
        return values.get(key) instanceof ListTag list && (list.isEmpty() || list.getElementType() == type) ? list : new ListTag();
    }
}
