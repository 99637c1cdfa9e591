package app.util;

public class SizeSplitter {

	public static int[] splitSize(int index, int width) {
        // If width is 0 the float quotient is infinite and the cast yields Integer.MAX_VALUE, so
        // no exception is thrown.
        int y = (int) (index * 1.0f / width);
        int x = index - y * width;
        return new int[] {x, y};
    }

}
