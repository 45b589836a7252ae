// Our own replacement (stubs): receives the rows of a table retrieval and its end.
package org.snmp4j.util;

import java.util.EventListener;

public interface TableListener extends EventListener {

    /** Returns false to stop the retrieval. */
    boolean next(TableEvent event);

    /** Called once at the end of every retrieval, also a failed one. */
    void finished(TableEvent event);

    boolean isFinished();
}
