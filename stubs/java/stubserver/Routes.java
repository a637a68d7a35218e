// Stand-in for the platform server (stubserver): one area's endpoints. A class implementing it (with a
// public no-argument constructor) is named in PlatformServer.ROUTES and registers its routes there.
package stubserver;

public interface Routes {
    void register(PlatformServer server);
}
