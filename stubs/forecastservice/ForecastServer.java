package forecastservice;

// SKELETON: replaced by the real stand-in.
public class ForecastServer {
    public static ForecastServer start(int port) { return new ForecastServer(); }
    public int getPort() { return 0; }
    public void stop() { }
    public static void main(String[] args) { }
}
