/*
 * Drives a FlutterDelegate's method channel as if calls came from Dart, with a recording proxy in
 * place of the screen manager, then checks two lists: which screen-manager methods ran with which
 * arguments, and which reply each Dart call got. The proxy answers any MethodChannel.Result it
 * receives with its own method name and confirms any ConfirmationDialogCallback. This lets the
 * tests tell replies made by the screen manager from replies the delegate sends itself. JUnit
 * builds a new test instance per test, so the lists start empty, and openChannel makes a fresh
 * delegate and channel each time.
 */
package com.g.hubbub.flutterm;

import static org.junit.Assert.assertEquals;

import com.g.hubbub.flutter.ConfirmationDialogCallback;
import com.g.hubbub.retrofit.model.Community;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.MethodChannel;

// Calls from the Dart side reach the screen manager's method of that name, and replies come back.
@RunWith(RobolectricTestRunner.class)
public class FlutterDelegateTest {

    // "method(arg, arg, ...)" of each call the screen manager got
    private final List<String> calls = new ArrayList<>();
    // what the Dart side got back
    private final List<String> replies = new ArrayList<>();
    /**
     * Taken from the delegate in openChannel; the tests feed Dart-side calls into it with
     * deliverFromDart.
     */
    private MethodChannel channel;

    // A screen manager that records its calls, replies to a Result with the method's name and confirms dialogs.
    private final InterfaceFlutterScreenManager recorder = (InterfaceFlutterScreenManager) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[]{InterfaceFlutterScreenManager.class}, (proxy, method, args) -> {
                // Object methods are answered here and never recorded: equals is identity,
                // hashCode is always 0 and anything else, such as toString, gives "recorder".
                if (method.getDeclaringClass() == Object.class) {
                    return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : "recorder";
                }
                List<String> shown = new ArrayList<>();
                // A method with no parameters gets a null args array from the proxy, hence the
                // empty array; it then records as "name()".
                for (Object arg : args == null ? new Object[0] : args) {
                    // Answering the Result at once shows whose reply reached Dart: "success
                    // createPost done" comes from here, while "success null" is the delegate's
                    // own.
                    if (arg instanceof MethodChannel.Result) {
                        ((MethodChannel.Result) arg).success(method.getName() + " done");
                    } else if (arg instanceof ConfirmationDialogCallback) {
                        ((ConfirmationDialogCallback) arg).onConfirm();
                    } else if (arg instanceof Community) {
                        // Only the id is shown, so the record proves the delegate built a
                        // Community from the map: community_id chat-1 in the second test records
                        // as "community chat-1".
                        shown.add("community " + ((Community) arg).getCommunityId());
                    } else if (!(arg instanceof android.content.Context)) {
                        // Contexts are skipped above, so the record does not depend on the
                        // application object; String.valueOf prints null as "null" and the index 2
                        // or the flag true in plain form.
                        shown.add(String.valueOf(arg));
                    }
                }
                // Added after the loop, so a Result answered during the call reaches replies
                // before the call reaches calls; the tests compare each list only as a whole.
                calls.add(method.getName() + "(" + String.join(", ", shown) + ")");
                return null;
            });

    /**
     * Turns each outcome Dart would see into one string, so a call answered twice or not at all
     * shows up as a wrong count.
     */
    private final MethodChannel.Result reply = new MethodChannel.Result() {
        @Override
        public void success(Object result) {
            replies.add("success " + result);
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            replies.add("error " + errorCode);
        }

        @Override
        public void notImplemented() {
            replies.add("not implemented");
        }
    };

    /**
     * Pairs alternating keys and values into a map; the keys must be Strings and the count even,
     * or the cast or index i + 1 throws. A repeated key keeps its last value.
     */
    private static Map<String, Object> args(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /**
     * Runs before each test: a delegate on the Robolectric application, initialised with the
     * recorder and "test_bridge", whose methodChannel is read only after that call.
     */
    @Before
    public void openChannel() {
        FlutterDelegate delegate = new FlutterDelegate(RuntimeEnvironment.getApplication());
        delegate.initEngineAndMethodChannel(recorder, "test_bridge");
        channel = delegate.methodChannel;
    }

    @Test
    public void aCallReachesItsMethodWithItsArgumentsAndIsAnsweredOnceHandled() {
        channel.deliverFromDart("launchPrivateChatActivity",
                args("userId", "u7", "userName", "Ben", "conversationId", "c1"), reply);
        channel.deliverFromDart("showStories", args("stories", "[{\"id\":\"s1\"}]", "index", 2), reply);
        channel.deliverFromDart("goToHomeScreen", args("editProfile", true), reply);

        assertEquals("[launchPrivateChatActivity(u7, Ben, c1), showStories([{\"id\":\"s1\"}], 2), goToHomeScreen(true)]",
                calls.toString());
        // One success null per call: none of these three methods was handed a Result, or the
        // recorder would have answered "... done" instead.
        assertEquals("[success null, success null, success null]", replies.toString());
    }

    @Test
    public void aMethodWithAReplyAnswersThroughItsResultOnly() {
        Map<String, Object> community = args("community_id", "chat-1", "community_name", "General");
        channel.deliverFromDart("createPost", args("community", community), reply);
        channel.deliverFromDart("openWebPage", args("url", "https://example.org/menu"), reply);
        channel.deliverFromDart("showConfirmationSweetDialog", args("message", "Leave?", "type", 3), reply);

        assertEquals("[createPost(community chat-1), openWebPage(https://example.org/menu), "
                + "showConfirmationSweetDialog(Leave?, 3)]", calls.toString());
        // Each call gets exactly one reply; the dialog's is success true, not "... done", so the
        // delegate turns the callback's onConfirm into the reply.
        assertEquals("[success createPost done, success openWebPage done, success true]", replies.toString());
    }

    @Test
    public void anUnknownMethodIsNotImplemented() {
        // A name the delegate does not map reaches no screen-manager method and is answered
        // notImplemented; null arguments are accepted for it.
        channel.deliverFromDart("noSuchMethod", null, reply);

        assertEquals("[]", calls.toString());
        assertEquals("[not implemented]", replies.toString());
    }
}
