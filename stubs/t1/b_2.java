// Stand-in for Google Play services' ApiException (shrunk name): a failed call; b() is its status code.
package t1;

public class b_2 extends Exception {
    private final int statusCode;

    public b_2(int statusCode) {
        super(String.valueOf(statusCode));
        this.statusCode = statusCode;
    }

    public int b() {
        return statusCode;
    }
}
