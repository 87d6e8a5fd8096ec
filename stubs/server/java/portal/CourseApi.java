/*
 * Server stand-in (stubs/server): the course calls (coursetype/*, course/*, consult/*, banner/*, studyrecord/*, user/learn_*, user/*Favorite).
 */
package portal;

public class CourseApi {

    private final PortalServer server;

    CourseApi(PortalServer server) {
        this.server = server;
    }
}
