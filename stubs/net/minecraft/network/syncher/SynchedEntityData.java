// Stand-in for Minecraft's SynchedEntityData: values by accessor, with the dirty ones packed for the client copy.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

public class SynchedEntityData {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private final Map<Integer, DataItem<?>> items;

    private SynchedEntityData(Map<Integer, DataItem<?>> items) {
        this.items = items;
    }

    public static <T> EntityDataAccessor<T> defineId(Class<?> clazz, EntityDataSerializer<T> serializer) {
        // One counter shared by all classes; Minecraft numbers ids per entity class after its
        // superclass's and caps them at 254.
        return new EntityDataAccessor<>(NEXT_ID.getAndIncrement(), serializer);
    }

    @SuppressWarnings("unchecked")
    private <T> DataItem<T> item(EntityDataAccessor<T> accessor) {
        DataItem<T> item = (DataItem<T>) items.get(accessor.id());
        if (item == null) throw new IllegalArgumentException("Data value id not found: " + accessor.id());
        return item;
    }

    public <T> T get(EntityDataAccessor<T> accessor) { return item(accessor).value; }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        DataItem<T> item = item(accessor);
        if (!Objects.equals(item.value, value)) {
            item.value = value;
            item.dirty = true;
        }
    }

    /** The values changed since the last call, for the client copy. */
    public List<DataValue<?>> packDirty() {
        // Gives an empty list when nothing changed, where Minecraft gives null.
        List<DataValue<?>> values = new ArrayList<>();
        items.forEach((id, item) -> {
            if (item.dirty) values.add(new DataValue<>(id, item.value));
            item.dirty = false;
        });
        return values;
    }

    public List<DataValue<?>> getNonDefaultValues() {
        // Empty list here as well; Minecraft gives null.
        List<DataValue<?>> values = new ArrayList<>();
        items.forEach((id, item) -> {
            if (!Objects.equals(item.value, item.initialValue)) values.add(new DataValue<>(id, item.value));
        });
        return values;
    }

    @SuppressWarnings("unchecked")
    public void assignValues(List<DataValue<?>> values) {
        // No onSyncedDataUpdated callback or serializer check, unlike Minecraft.
        for (DataValue<?> value : values) ((DataItem<Object>) items.get(value.id())).value = value.value();
    }

    public record DataValue<T>(int id, T value) {}

    private static final class DataItem<T> {
        final T initialValue;
        T value;
        boolean dirty;

        DataItem(T value) {
            this.initialValue = value;
            this.value = value;
        }
    }

    public static class Builder {
        private final Map<Integer, DataItem<?>> items = new TreeMap<>();

        public Builder(Object entity) {}

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (items.putIfAbsent(accessor.id(), new DataItem<>(value)) != null)
                throw new IllegalArgumentException("Duplicate id value for " + accessor.id() + "!");
            return this;
        }

        public SynchedEntityData build() { return new SynchedEntityData(items); }
    }
}
