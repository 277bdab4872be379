package kd.bos.db.tx;

/**
 * Stand-in for the platform class of this name: the in-memory store has no transactions, so the
 * handle closes without effect.
 */
public class TXHandle implements AutoCloseable {

    @Override
    public void close() {
    }
}
