package app.util;

public class SizeSplitter {

	public static int[] splitSize(int imageSize, int ranks) {
        // If ranks is 0 the float quotient is infinite and the cast yields Integer.MAX_VALUE, so
        // no exception is thrown.
        int remainder = (int) (imageSize * 1.0f / ranks);
        int firstCellSize = imageSize - remainder * ranks;
        int otherCellSize = remainder;
        return new int[] {firstCellSize, otherCellSize};
    }

}
