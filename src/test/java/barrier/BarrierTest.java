/*
 * Builds the layout anew in a Robolectric activity for each test, sizes it exactly 1000 by 500,
 * and checks the left edges of the barrier and of the follower. The second test switches to an
 * Arabic, right-to-left locale through its qualifier.
 */
package barrier;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.View.MeasureSpec;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Also the README's example: two views of widths 100 and 300 at the start of a 1000 wide layout, a
 * Barrier of type END after them, and a view of width 50 constrained to the barrier's end.
 */
@RunWith(RobolectricTestRunner.class)
public class BarrierTest {
  private static final int END = 6;

  /** Answers the barrier's and the following view's left edges. */
  private static int[] layOut(String direction) {
    Activity activity = Robolectric.setupActivity(Activity.class);
    ConstraintLayout layout = new ConstraintLayout(activity);
    activity.setContentView(layout);
    View narrow = view(layout, 1, 100);
    View wide = view(layout, 2, 300);
    Barrier barrier = new Barrier(activity);
    barrier.setId(3);
    barrier.setType(END);
    barrier.setAllowsGoneWidget(true);
    barrier.setReferencedIds(new int[] {narrow.getId(), wide.getId()});
    layout.addView(barrier, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    View follower = new View(activity);
    follower.setId(4);
    LayoutParams params = new LayoutParams(50, 20);
    // The follower starts where the barrier ends, so its left edge follows the barrier.
    params.startToEnd = barrier.getId();
    params.topToTop = LayoutParams.PARENT_ID;
    layout.addView(follower, params);
    // Exact specs fix the layout at 1000 by 500, whatever its children ask for.
    layout.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(500, MeasureSpec.EXACTLY));
    layout.layout(0, 0, 1000, 500);
    assertEquals(END, barrier.getType());
    System.out.println(direction + ": barrier at x=" + barrier.getLeft() + ", follower at x=" + follower.getLeft());
    return new int[] {barrier.getLeft(), follower.getLeft()};
  }

  private static View view(ConstraintLayout layout, int id, int width) {
    View view = new View(layout.getContext());
    view.setId(id);
    LayoutParams params = new LayoutParams(width, 20);
    // Both views start at the parent's start, which is the left edge in left-to-right and the
    // right edge in right-to-left.
    params.startToStart = LayoutParams.PARENT_ID;
    params.topToTop = LayoutParams.PARENT_ID;
    layout.addView(view, params);
    return view;
  }

  @Test
  public void endFollowsTheWidestViewLeftToRight() {
    int[] left = layOut("left-to-right");
    // Left-to-right, the views end at 100 and 300, so the END barrier sits at the larger one, 300,
    // and the follower starts there.
    assertEquals(300, left[0]);
    assertEquals(300, left[1]);
  }

  @Test
  @Config(qualifiers = "ar")
  public void endFollowsTheWidestViewRightToLeft() {
    int[] left = layOut("right-to-left");
    // Right-to-left, the views span 900 to 1000 and 700 to 1000. The END barrier takes the further
    // end at 700, and the 50-wide follower ends there, so its left edge is 650.
    assertEquals(700, left[0]);
    assertEquals(650, left[1]);
  }
}
