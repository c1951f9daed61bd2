package stubserver;

/** The stand-in server's paths for one area of the app (see the comment of register). */
class SettingsApi {

    /** Fill: the paths of this area. */
    static void register(StubServer s) {
    }
}
