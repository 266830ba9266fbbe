package i.c.a.a.network;

import java.util.concurrent.Executor;

/**
 * Runs each command at once on the calling thread. A NullPointerException is swallowed, including
 * one from a null command; other exceptions reach the caller.
 */
public class DirectExecutor implements Executor {

    @Override
    public void execute(Runnable command) {
        try {
            command.run(); // Running the command in this thread
        } catch (NullPointerException ignored) { }
    }
}
