/*
 * Loads app_config.json from the assets once into a static JsonObject and answers every getter
 * from it, whether the getter is static or reached through the instance. getInstance, or the
 * config() fallback that uses the app context from SettingsController, must run before anything
 * reads the config. Private helpers read named sections, strings, feature booleans, colour arrays
 * and Gson-mapped models. A section that is absent turns into an empty object, so most lookups
 * return null, false or an empty list instead of failing. Texts keyed by language code go through
 * ToolsAndFunctions for the selected language, and fonts loaded from the assets are cached by file
 * name.
 */
package com.g.hubbub.appConfig;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.g.hubbub.appConfig.models.Community;
import com.g.hubbub.appConfig.models.EnterYourDetailsScreen;
import com.g.hubbub.appConfig.models.HomeScreen;
import com.g.hubbub.appConfig.models.Message;
import com.g.hubbub.appConfig.models.PermissionModel;
import com.g.hubbub.controllers.SettingsController;
import com.g.hubbub.model.TourModel;
import com.g.hubbub.retrofit.model.hub.HubStory;
import com.g.hubbub.utils.ToolsAndFunctions;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The app's configuration, read once from the asset app_config.json: theme colours and
 * backgrounds, fonts, texts and titles, languages, welcome messages and stories, and feature
 * flags. getInstance loads it; the getters read the loaded values.
 */
public class AppConfigController {

    private static final String TAG = "AppConfigController";
    private static final String CONFIG_FILE = "app_config.json";

    private static AppConfigController instance;
    private static Context appContext;
    /**
     * Parsed once; every getter reads from this shared object.
     */
    private static JsonObject config;
    private static final Gson gson = new Gson();
    /**
     * Font file name -> loaded Typeface, so each font asset is read only once.
     */
    private static final HashMap<String, Typeface> typefaces = new HashMap<>();

    // A text style of the config: colour "#RRGGBB" and font file in the assets.
    public static class TextStyle {
        public String colour;
        public String font;

        public String getColour() {
            return colour;
        }

        public String getFont() {
            return font;
        }
    }

    public static synchronized AppConfigController getInstance(Context context) {
        // The app context is refreshed on every call, even after the config is loaded; translated
        // relies on it.
        appContext = context.getApplicationContext();
        if (instance == null) {
            config = readConfig(appContext);
            instance = new AppConfigController();
        }
        return instance;
    }

    private static JsonObject readConfig(Context context) {
        try (InputStream is = context.getAssets().open(CONFIG_FILE)) {
            return JsonParser.parseReader(new InputStreamReader(is, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            // The config is required: without the asset the app fails here instead of running on
            // defaults.
            throw new IllegalStateException("Missing asset " + CONFIG_FILE, e);
        }
    }

    // ---------------------------------------------------------------- plumbing

    // The loaded config; a static getter reached before getInstance loads it with the app context.
    private static JsonObject config() {
        if (config == null) {
            getInstance(SettingsController.getAppContext());
        }
        return config;
    }

    private static JsonObject section(String name) {
        JsonElement element = config().get(name);
        // A missing or non-object section becomes an empty object, so callers can look keys up
        // without null checks.
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    private static String string(JsonObject object, String name) {
        JsonElement element = object.get(name);
        // Absent or JSON-null values become null; other values are read as strings.
        return element != null && !element.isJsonNull() ? element.getAsString() : null;
    }

    private static boolean feature(String name) {
        JsonElement element = section("features").get(name);
        // An absent flag counts as false.
        return element != null && element.getAsBoolean();
    }

    private static String[] colours(String name) {
        JsonElement element = section("backgrounds").get(name);
        if (element == null) {
            // Without a list for this screen, the single theme primary colour is used.
            return new String[]{getThemePrimaryColor()};
        }
        return gson.fromJson(element, String[].class);
    }

    private static <T> T model(String name, Class<T> type) {
        JsonElement element = config().get(name);
        return element != null && !element.isJsonNull() ? gson.fromJson(element, type) : null;
    }

    // A config text (a map language code -> text) in the selected language.
    private static String translated(JsonElement text) {
        if (text == null || text.isJsonNull()) {
            return null;
        }
        // The JSON map is read into a HashMap and handed, with the app context, to
        // ToolsAndFunctions to pick the text for the selected language.
        return ToolsAndFunctions.getTranslationForLanguage(appContext, gson.fromJson(text, HashMap.class));
    }

    private static Typeface typeface(Context context, TextStyle style) {
        // No style or no font file gives the platform default typeface.
        if (style == null || style.getFont() == null) {
            return Typeface.DEFAULT;
        }
        Typeface typeface = typefaces.get(style.getFont());
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), style.getFont());
            typefaces.put(style.getFont(), typeface);
        }
        return typeface;
    }

    // ---------------------------------------------------------------- theme

    public static String getThemePrimaryColor() {
        return string(section("theme"), "primaryColor");
    }

    public static String getThemePrimaryTextColor() {
        return string(section("theme"), "primaryTextColor");
    }

    public static String getThemeSecondaryColor() {
        return string(section("theme"), "secondaryColor");
    }

    public Drawable getThemeDefaultBackgroundColours() {
        return ToolsAndFunctions.createBackgroundDrawable(colours("default"));
    }

    public static String[] getWelcomeBackgroundColors() {
        return colours("welcome");
    }

    public String[] getCommunityChatBackgroundColors() {
        return colours("communityChat");
    }

    public String[] getPrivateMessageBackgroundColors() {
        return colours("privateMessage");
    }

    public String[] getCommunityBackgroundColors() {
        return colours("community");
    }

    // ---------------------------------------------------------------- texts and fonts

    public static TextStyle getHeadingText() {
        // Gson returns null for a null element, so without a "heading" entry this is null.
        return gson.fromJson(section("texts").get("heading"), TextStyle.class);
    }

    private static TextStyle getNormalTextStyle() {
        return gson.fromJson(section("texts").get("normal"), TextStyle.class);
    }

    // The colour of normal text.
    public static String getNormalText() {
        return getNormalTextStyle().getColour();
    }

    public static Typeface getHeadingTextTypeface(Context context) {
        return typeface(context, getHeadingText());
    }

    public static Typeface getNormalTextTypeface(Context context) {
        return typeface(context, getNormalTextStyle());
    }

    // Language codes the user can choose from.
    public static ArrayList<String> getLanguages() {
        // No "languages" entry gives an empty list.
        JsonElement element = config().get("languages");
        ArrayList<String> languages = new ArrayList<>();
        if (element != null) {
            for (JsonElement e : element.getAsJsonArray()) {
                languages.add(e.getAsString());
            }
        }
        return languages;
    }

    // The slides of the registration welcome pager; empty when none are configured.
    public static List<Message> getWelcomeOpeningMessages(Context context) {
        // Makes sure the config is loaded with this context before it is read.
        getInstance(context);
        ArrayList<Message> messages = new ArrayList<>();
        JsonElement element = config().get("welcomeOpeningMessages");
        if (element != null) {
            for (JsonElement e : element.getAsJsonArray()) {
                messages.add(gson.fromJson(e, Message.class));
            }
        }
        return messages;
    }

    public static HomeScreen getHomeScreen() {
        return model("homeScreen", HomeScreen.class);
    }

    public EnterYourDetailsScreen getEnterYourDetailsScreen() {
        return model("enterYourDetailsScreen", EnterYourDetailsScreen.class);
    }

    public String getEnterEmailHint() {
        // A missing hint gives null.
        return translated(config().get("enterEmailHint"));
    }

    public Community getCommunityScreenDetails() {
        return model("community", Community.class);
    }

    /**
     * Reads the same "community" entry as getCommunityScreenDetails, each time as a new object.
     */
    public Community getCommunity() {
        return model("community", Community.class);
    }

    // Title, subtitle and info text of the enable-location slide, in the selected language.
    public String[] getEnableLocationTitles(Activity activity) {
        // An absent section or key gives null in that slot of the array, which always has three
        // entries.
        JsonObject enableLocation = section("enableLocation");
        return new String[]{
                translated(enableLocation.get("title")),
                translated(enableLocation.get("subtitle")),
                translated(enableLocation.get("info"))
        };
    }

    // Stories shown once on the first home screen.
    public List<HubStory> getWelcomeStories() {
        ArrayList<HubStory> stories = new ArrayList<>();
        JsonElement element = config().get("welcomeStories");
        if (element == null) {
            return stories;
        }
        for (JsonElement e : element.getAsJsonArray()) {
            JsonObject s = e.getAsJsonObject();
            HubStory story = new HubStory();
            story.setUserpostId(string(s, "id"));
            story.setUserName(string(s, "userName"));
            story.setPhotoUrl(string(s, "photoUrl"));
            story.setVideoUrl(string(s, "videoUrl"));
            story.setThumbnail(string(s, "thumbnail"));
            story.setBody(translated(s.get("body")));
            // The timestamp is the time of this call, so the stories look new every time they are
            // built.
            story.setDatetime(String.valueOf(System.currentTimeMillis()));
            // These stories come from the config rather than from posts, so likes and comments are
            // turned off.
            story.setLikesAndCommentsDisabled(true);
            stories.add(story);
        }
        return stories;
    }

    /**
     * The configured permission for a dashboard requirement (location, camera, storage,
     * microphone, ...): the android permission and the texts telling the user why. null when the
     * requirement is not configured.
     */
    public static PermissionModel getPermissionModel(String requirement) {
        JsonElement element = section("permissions").get(requirement);
        return element != null ? gson.fromJson(element, PermissionModel.class) : null;
    }

    // The visitor tours offered on the landing page.
    public static ArrayList<TourModel> getTours() {
        ArrayList<TourModel> tours = new ArrayList<>();
        JsonElement element = config().get("tours");
        if (element != null) {
            for (JsonElement e : element.getAsJsonArray()) {
                tours.add(gson.fromJson(e, TourModel.class));
            }
        }
        return tours;
    }

    // ---------------------------------------------------------------- feature flags

    public boolean isCheckinsEnabled() {
        return feature("checkinsEnabled");
    }

    public static boolean isMeshEnabled() {
        return feature("meshEnabled");
    }

    public static boolean isDashboardMenuEnabled() {
        return feature("dashboardMenuEnabled");
    }

    public static boolean isDashboardFeaturedTourDisabled() {
        return feature("dashboardFeaturedTourDisabled");
    }

    public boolean isEmailAddressEnabledInRegistration() {
        return feature("emailAddressEnabledInRegistration");
    }
}
