package z1;

/**
 * The confirm action of a dialog made by {@link n4.DialogHelper}.
 */
public interface ActionCallback {
    void onConfirm();
}
