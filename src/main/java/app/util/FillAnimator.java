/*
 * Fills horizontal spans of an int pixel buffer, 2048 pixels wide, spreading outward from a start
 * span one span at a time on alternating sides. Repeated calls to advance with a growing count
 * reveal a fill that grows in both directions. The constructor places the two cursors on either
 * side of the start. advance works out how many spans to add from the change in count. fillLeft
 * and fillRight each paint one span, with the colour passed through ColorUtils.swapRedBlue, and
 * flip the shared forward flag.
 */
package app.util;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public class FillAnimator {

    private final int start;
    /**
     * Each entry is {startX, y, endX}, with both x bounds inclusive; the list is kept as passed,
     * and total is fixed at construction.
     */
    private final ArrayList<int[]> spans;
    private int leftIndex;
    private int rightIndex;
    private final int total;
    private int lastCount = 0;
    private boolean forward = true;

    /**
     * startOffset must be an index into fillSpans, because the first fill reads spans[startOffset]
     * and throws otherwise.
     */
    public FillAnimator(
            int startOffset,
            ArrayList<int[]> fillSpans) {

        this.start = startOffset;
        this.spans = fillSpans;
        this.leftIndex = startOffset;
        this.rightIndex = startOffset + 1;
        this.total = fillSpans.size();
    }


    private void fillLeft(int[] pixels, int color) {
        fillSpan(pixels, color, spans.get(leftIndex));
        leftIndex--;
        forward = false;
    }

    private void fillRight(int[] pixels, int color) {
        fillSpan(pixels, color, spans.get(rightIndex));
        rightIndex++;
        forward = true;
    }

    private void fillSpan(@NonNull int[] pixels, int color, int[] span) {
        int c = ColorUtils.swapRedBlue(color);
        int s = span[0];
        int y = span[1];
        int e = span[2];
        // rows of the pixel buffer are 2048 pixels wide
        for (int x = s; x <= e; x++) {
            pixels[y * 2048 + x] = c;
        }
    }

    public synchronized void advance(int[] pixels, int color, int count){
        LogUtil.debug("doSome: \u5f00\u59cb: " + count);
        int doCount = count - lastCount;
        LogUtil.debug("lastCount: " + lastCount + "  do count: " + doCount);
        // The loop runs while doCount is at least zero. For example, count 3 after lastCount 0
        // fills four spans: start, start+1, start-1, start+2. A count below lastCount fills
        // nothing but still lowers lastCount.
        while (doCount >= 0) {
            if (leftIndex < 0 && rightIndex >= total) {
                break;
            }
            if (forward) {
                // When one side is used up, the flag flips without spending a step, so the
                // remaining side is filled on every later step.
                if (leftIndex < 0) {
                    forward = false;
                    continue;
                }

                fillLeft(pixels, color);
            } else {
                if (rightIndex >= total) {
                    forward = true;
                    continue;
                }
                fillRight(pixels, color);
            }
            doCount--;
        }
        lastCount = count;
        LogUtil.debug("doSome: \u7ed3\u675f");
    }

}
