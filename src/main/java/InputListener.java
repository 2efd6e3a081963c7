/**
 * Receives the key and pointer events that MainCanvas forwards to the screen holding input; drags
 * report only y.
 */
public interface InputListener {
    void onKeyPressed(int keyCode);
    void onKeyReleased(int keyCode);
    void onKeyRepeated(int keyCode);
    void onPointerPressed(int x, int y);
    void onPointerReleased(int x, int y);
    void onPointerDragged(int y);
}
