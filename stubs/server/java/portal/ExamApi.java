/*
 * Server stand-in (stubs/server): the exam and message calls (exam/*, notify/*).
 */
package portal;

public class ExamApi {

    private final PortalServer server;

    ExamApi(PortalServer server) {
        this.server = server;
    }
}
