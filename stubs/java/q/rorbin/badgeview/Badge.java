// Stand-in for BadgeView (q.rorbin.badgeview), written for this project's callers.
package q.rorbin.badgeview;

/** A count bubble on a target view. */
public interface Badge {
    /** Shows the number; 0 or less shows no bubble. */
    Badge setBadgeNumber(int badgeNumber);

    /** Corner of the target, as android.view.Gravity flags. */
    Badge setBadgeGravity(int gravity);

    /** Moves the bubble inward from that corner, in dp or pixels. */
    Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue);

    void hide(boolean animate);
}
