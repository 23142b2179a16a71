/*
 * Wraps a core-library barrier in a view that hides itself on construction. init builds that
 * barrier, applies the type and gone-widget attributes read from XML, and hands it over as
 * mHelperWidget. setType keeps the raw type for getType and gives the barrier a direction-resolved
 * one.
 */
package barrier;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

public class Barrier extends androidx.constraintlayout.widget.ConstraintHelper {
    /**
     * What the core barrier receives: the raw type, except that 5 and 6 become 0 or 1 depending on
     * layout direction.
     */
    private int resolvedType;
    private int type;
    private androidx.constraintlayout.core.widgets.Barrier helper;

    public Barrier(Context context) {
        super(context);
        super.setVisibility(View.GONE);
    }

    @Override
    protected void init(AttributeSet attrs) {
        super.init(attrs);
        // Created before the loop because setType and setAllowsGoneWidget both write into it.
        helper = new androidx.constraintlayout.core.widgets.Barrier();
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, BarrierAttrs.barrierAttrIds);
            int N = a.getIndexCount();
            for (int i = 0; i < N; i++) {
                int attr = a.getIndex(i);
                if (attr == BarrierAttrs.typeAttr) {
                    setType(a.getInt(attr, 0));
                } else if (attr == BarrierAttrs.allowsGoneWidgetsAttr) {
                    helper.setAllowsGoneWidget(a.getBoolean(attr, true));
                }
            }
            a.recycle();
        }
        mHelperWidget = helper;
        validateParams();
    }

    public int getType() {
        return this.type;
    }

    /**
     * Needs init to have run first, since helper is only created there.
     */
    public void setAllowsGoneWidget(boolean allowsGoneWidgets) {
        this.helper.setAllowsGoneWidget(allowsGoneWidgets);
    }

    /**
     * Direction is read on each call, so a later direction change needs another setType. Example:
     * 5 resolves to 0 left-to-right and to 1 right-to-left, 6 does the reverse, and other values
     * pass through.
     */
    public void setType(int type) {
        this.type = type;
        this.resolvedType = type;
        boolean isRtl = true;
        if (View.LAYOUT_DIRECTION_RTL != getResources().getConfiguration().getLayoutDirection()) {
            isRtl = false;
        }
        if (isRtl) {
            int i = this.type;
            if (i == 5) {
                this.resolvedType = 1;
            } else if (i == 6) {
                this.resolvedType = 0;
            }
        } else {
            int i2 = this.type;
            if (i2 == 5) {
                this.resolvedType = 0;
            } else if (i2 == 6) {
                this.resolvedType = 1;
            }
        }
        this.helper.setBarrierType(this.resolvedType);
    }
}
