package pool;

/** Room for up to size pooled objects; kind tells the pool's users apart. */
public final class ObjectPool {
    public final Object[] items;
    public final int kind;
    public int count;

    public ObjectPool(int size, int kind) {
        this.items = new Object[size];
        this.kind = kind;
    }
}
