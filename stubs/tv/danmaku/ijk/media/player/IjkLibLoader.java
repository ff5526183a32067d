// Plain stand-in for ijkplayer (a renderer) used because its native libraries only load on an Android device; it decodes nothing.
package tv.danmaku.ijk.media.player;

public interface IjkLibLoader {
    void loadLibrary(String libName);
}
