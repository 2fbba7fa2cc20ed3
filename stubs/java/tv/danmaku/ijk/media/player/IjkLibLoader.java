// Stand-in for ijkplayer (tv.danmaku.ijk.media.player), which no registry serves: only what this app calls.
package tv.danmaku.ijk.media.player;

/**
 * Loads a native library by name; null in {@link IjkMediaPlayer#loadLibrariesOnce} means System.loadLibrary.
 */
public interface IjkLibLoader {
    void loadLibrary(String libName) throws UnsatisfiedLinkError, SecurityException;
}
