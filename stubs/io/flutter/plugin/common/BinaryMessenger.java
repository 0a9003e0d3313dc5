// Stand-in for the Flutter engine's io.flutter.plugin.common.BinaryMessenger (the engine is not
// served). Only a type here: the stand-in MethodChannel carries the calls itself.
package io.flutter.plugin.common;

public interface BinaryMessenger {
}
