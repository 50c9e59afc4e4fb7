package unnamed;

/**
 * Switches screens. navigate only records the request; the engine makes the switch at the start
 * of the next frame, so a layer is never left in the middle of its own update.
 */
public final class Router {
    public static final Router instance = new Router();

    public GameLayer current;
    private GameLayer next;
    private boolean release;

    //3：新的战斗场景；1、8：主菜单
    public final void navigate(byte screen, boolean release) {
        // Every code but 3 opens the main menu, not just 1 and 8.
        if (screen == 3) {
            // A second navigate before step replaces this request; the layer is built now but
            // entered only in step.
            this.next = new BattleScene();
        } else {
            this.next = new MainMenuScreen();
        }
        this.release = release;
    }

    /**
     * Called by the engine between frames: leaves the current layer when the request asked for
     * it, then enters the requested one.
     */
    final GameLayer step() {
        if (this.next != null) {
            GameLayer layer = this.next;
            this.next = null;
            if (this.release && this.current != null) {
                // The old layer exits before the new one enters; with release false it is dropped
                // without exit.
                this.current.exit();
            }
            this.current = layer;
            layer.enter();
        }
        return this.current;
    }
}
