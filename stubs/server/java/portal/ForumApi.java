/*
 * Server stand-in (stubs/server): the forum calls (forum/*, forumpost/*, user/forumPostFavorite).
 */
package portal;

public class ForumApi {

    private final PortalServer server;

    ForumApi(PortalServer server) {
        this.server = server;
    }
}
