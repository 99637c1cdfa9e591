/*
 * Holds a group's merge mode and its start, end and offset animations. Each animation is handed to
 * the layer, and this object listens for updates on all three. Any update is forwarded to the
 * listeners added through addListener, such as MergePathsContent, so a change in one group
 * invalidates every content that depends on it.
 */
package content;

import java.util.ArrayList;
import java.util.List;

import keyframe.BaseKeyframeAnimation;
import model.ShapeGroupData;
import layer.BaseLayer;

public class ShapeGroup implements Content, BaseKeyframeAnimation.AnimationListener {
    private final String name;
    private final boolean hidden;
    /**
     * Kept in the order added. Duplicates are not filtered, so a listener added twice is notified
     * twice.
     */
    private final List<BaseKeyframeAnimation.AnimationListener> listeners = new ArrayList<>();
    private final ShapeGroupData.MergeMode mergeMode;
    private final BaseKeyframeAnimation<?, Float> startAnimation;
    private final BaseKeyframeAnimation<?, Float> endAnimation;
    private final BaseKeyframeAnimation<?, Float> offsetAnimation;

    public ShapeGroup(
        BaseLayer layer, ShapeGroupData file) {
        name = file.getName();
        hidden = file.isHidden();
        mergeMode = file.getMergeMode();
        startAnimation = file.getStart().createAnimation();
        endAnimation = file.getEnd().createAnimation();
        offsetAnimation = file.getOffset().createAnimation();

        layer.addAnimation(startAnimation);
        layer.addAnimation(endAnimation);
        layer.addAnimation(offsetAnimation);

        // Because it listens on all three animations, a change in any of them reaches
        // onValuesChanged.
        startAnimation.addUpdateListener(this);
        endAnimation.addUpdateListener(this);
        offsetAnimation.addUpdateListener(this);
    }

    @Override
    public void onValuesChanged() {
        // An index loop over the current list notifies every listener in order.
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onValuesChanged();
        }
    }

    @Override
    public void setContents(List<Content> contentsBefore, List<Content> contentsAfter) {
    }

    void addListener(BaseKeyframeAnimation.AnimationListener listener) {
        listeners.add(listener);
    }

    public BaseKeyframeAnimation<?, Float> getEndAnimation() {
        return endAnimation;
    }

    public BaseKeyframeAnimation<?, Float> getOffsetAnimation() {
        return offsetAnimation;
    }

    public BaseKeyframeAnimation<?, Float> getStartAnimation() {
        return startAnimation;
    }

    /**
     * Package-private. MergePathsContent.setContents reads it to decide which groups to merge.
     */
    ShapeGroupData.MergeMode getMergeMode() {
        return mergeMode;
    }

    public boolean isHidden() {
        return hidden;
    }
}
