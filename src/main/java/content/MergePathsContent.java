/*
 * Supplies the path for a shape whose outline comes from a keyframed shape animation and is merged
 * with any ShapeGroup set to the SIMULTANEOUSLY merge mode. The path is cached. A change in the
 * shape animation or in a registered group calls onValuesChanged, which clears the cache flag and
 * asks the drawable to redraw, and the next getPath rebuilds it. setContents must run before
 * groups and trim paths affect the result.
 */
package content;

import android.graphics.Path;

import com.airbnb.lottie.LottieDrawable;

import keyframe.BaseKeyframeAnimation;
import keyframe.ShapeKeyframeAnimation;
import model.ShapeFillData;
import model.ShapeGroupData;
import layer.BaseLayer;

import java.util.ArrayList;
import java.util.List;

public class MergePathsContent implements PathContent, BaseKeyframeAnimation.AnimationListener
{
    private final Path path = new Path();

    private final MergePaths mergePaths = new MergePaths();
    private final String name;
    private final boolean hidden;
    private final LottieDrawable lottieDrawable;
    private final ShapeKeyframeAnimation pathAnimation;
    /**
     * False after any value change and true once getPath has rebuilt the path.
     */
    private boolean isPathValid;

    public MergePathsContent(LottieDrawable lottieDrawable, BaseLayer layer, ShapeFillData shape)
    {
        name = shape.getName();
        hidden = shape.isHidden();
        this.lottieDrawable = lottieDrawable;
        pathAnimation = shape.getShapePath().createAnimation();
        layer.addAnimation(pathAnimation);
        pathAnimation.addUpdateListener(this);
    }

    private void invalidate()
    {
        isPathValid = false;
        lottieDrawable.invalidateSelf();
    }

    @Override
    public void onValuesChanged()
    {
        invalidate();
    }

    @Override
    public void setContents(List<Content> contentsBefore, List<Content> contentsAfter)
    {
        // Only contents placed before this one are scanned. trimPaths stays null when there are
        // none, and it is passed on as null.
        List<TrimPath> trimPaths = null;
        for (int i = 0; i < contentsBefore.size(); i++)
        {
            Content content = contentsBefore.get(i);
            if (content instanceof ShapeGroup
                    && ((ShapeGroup) content).getMergeMode() == ShapeGroupData.MergeMode.SIMULTANEOUSLY)
            {
                ShapeGroup group = (ShapeGroup) content;
                mergePaths.add(group);
                group.addListener(this);
            } else if (content instanceof TrimPath)
            {
                if (trimPaths == null)
                {
                    trimPaths = new ArrayList<>();
                }
                trimPaths.add((TrimPath) content);
            }
        }
        pathAnimation.setTrimPaths(trimPaths);
    }

    @Override
    public Path getPath()
    {
        if (isPathValid)
        {
            return path;
        }

        path.reset();
        // A hidden shape yields an empty path, which is cached as valid.
        if (hidden)
        {
            isPathValid = true;
            return path;
        }

        // This local shadows the field. this.path is the cached output that callers receive.
        final Path path = pathAnimation.getValue();
        // With no animated value, the empty path is returned, but the cache stays invalid so the
        // next call tries again.
        if (path == null)
        {
            return this.path;
        }
        this.path.set(path);
        // The even-odd fill rule is set before the groups are merged in.
        this.path.setFillType(Path.FillType.EVEN_ODD);
        mergePaths.apply(this.path);

        isPathValid = true;
        return this.path;
    }
}
