// Stand-in for the Flutter engine's io.flutter.embedding.engine.dart.DartExecutor (the engine is
// not served). No Dart code runs; it only records that an entrypoint was started.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

public class DartExecutor implements BinaryMessenger {

    public boolean executingDart = false;
    public String entrypoint;

    /**
     * A second call replaces the entrypoint here, whereas Flutter ignores it once Dart is running.
     */
    public void executeDartEntrypoint(DartEntrypoint dartEntrypoint) {
        entrypoint = dartEntrypoint.dartEntrypointFunctionName;
        executingDart = true;
    }

    public boolean isExecutingDart() {
        return executingDart;
    }

    // Stand-in only: called when the engine is destroyed.
    public final void stop() {
        executingDart = false;
    }

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    public static class DartEntrypoint {
        public final String dartEntrypointFunctionName;

        public DartEntrypoint(String dartEntrypointFunctionName) {
            this.dartEntrypointFunctionName = dartEntrypointFunctionName;
        }

        public static DartEntrypoint createDefault() {
            return new DartEntrypoint("main");
        }
    }
}
