/*
 * A hook for work that must run at process start and that currently does nothing.
 */
package app.startup;

/**
 * Work that must run when the process starts, before FunColorApp sets up its services.
 */
public class StartupTasks {

    public static void run() {
        // No task has to run ahead of the services in this build.
    }
}
