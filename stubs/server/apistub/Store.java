// The API server replacement (stand-in) for the app's server: its data, kept in memory, and the
// answer of every endpoint URLProvider names, computed from that data (see ../shared/API.md).
package apistub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

final class Store {
    private static final long MINUTE = 60_000, HOUR = 60 * MINUTE, DAY = 24 * HOUR;
    private static final int CHALLENGE_POINTS = 10, PHOTO_POINTS = 5, PAGE_SIZE = 20, MAX_RUNNING = 5;
    private static final String[][] BADGES = {{"First selfie", "Added a photo to a challenge"},
            {"Challenger", "Started a challenge"}, {"Liked", "Received 10 votes"}};
    /** A 16x16 light grey PNG, served for every image the stub has not stored. */
    private static final byte[] BLANK = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAABAAAAAQ"
            + "CAIAAACQkWg2AAAAFElEQVR42mO4SyJgGNUwqmH4agAAdomXHx+VErsAAAAASUVORK5CYII=");

    interface Endpoint { JSONObject call(User caller, JSONObject request); }

    static final class User {
        int id;
        String name, email, password, facebookId, picture, loginKey, deviceId, deviceType, pushToken;
        final Set<Integer> friends = new LinkedHashSet<>(), following = new LinkedHashSet<>();
    }

    static final class Challenge {
        int id, userId;
        String title, description, challengeType, type, image;
        long created;
        final Set<Integer> invited = new HashSet<>();
    }

    static final class Photo {
        int id, challengeId, userId;
        String image;
        long created;
        final Set<Integer> voters = new LinkedHashSet<>();
        final List<Comment> comments = new ArrayList<>();
    }

    record Comment(int userId, String text) {}

    record Ad(int id, String imageUrl, String linkType, String linkUrl, int challengeId, long created) {}

    record Flag(int photoId, int userId) {}

    private final String imageBase;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<Integer, Challenge> challenges = new LinkedHashMap<>();
    private final Map<Integer, Photo> photos = new LinkedHashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final List<Ad> ads = new ArrayList<>();
    private final List<Flag> flags = new ArrayList<>();
    private final Set<Integer> popupShown = new HashSet<>();
    private String[] popup;
    /** One counter for every kind of id, so a higher id is always a newer entry. */
    private int nextId = 1;
    private long clockOffset;

    Store(String imageBase) {
        this.imageBase = imageBase;
        endpoints.put("login", (u, r) -> login(r));
        endpoints.put("friendsSave", this::friendsSave);
        endpoints.put("registerPush", this::registerPush);
        endpoints.put("discover", this::discover);
        endpoints.put("challengeSearch", this::challengeSearch);
        endpoints.put("timeline", this::timeline);
        endpoints.put("startChallenge", this::startChallenge);
        endpoints.put("friendsSelector", this::friendsSelector);
        endpoints.put("challenge", this::challenge);
        endpoints.put("addPhoto", this::addPhoto);
        endpoints.put("photo", this::photo);
        endpoints.put("photoVote", this::photoVote);
        endpoints.put("commentSend", this::commentSend);
        endpoints.put("getLikers", this::getLikers);
        endpoints.put("deletePhoto", this::deletePhoto);
        endpoints.put("flagPhoto", this::flagPhoto);
        endpoints.put("profile", this::profile);
        endpoints.put("follow", this::follow);
        endpoints.put("profileSearch", this::profileSearch);
        endpoints.put("getPoints", this::getPoints);
        endpoints.put("friendsFollowersSelector", this::friendsFollowersSelector);
        endpoints.put("popup", this::popup);
    }

    /** The answer of a JSON endpoint, or null for a name URLProvider does not have. */
    synchronized JSONObject call(String name, JSONObject r) {
        Endpoint endpoint = endpoints.get(name);
        if (endpoint == null) return null;
        User u = users.get(r.optInt("userId"));
        if (u != null && !r.optString("loginKey").equals(u.loginKey)) u = null;
        return u == null && !name.equals("login") ? fail(0) : endpoint.call(u, r);
    }

    /** uploadPhoto: stores the image and answers with the URLs of it. */
    synchronized JSONObject upload(String type, byte[] image) {
        if (image == null || image.length == 0 || !(type.equals("challenge") || type.equals("photo"))) return fail(0);
        String name = type + "_" + nextId++ + ".jpg";
        images.put(name, image);
        return ok("imageOriginal", url(name), "imageLarge", url(name), "imageMedium", url(name), "imageSmall", url(name));
    }

    synchronized byte[] image(String name) {
        return images.getOrDefault(name, BLANK);
    }

    synchronized void addAd(String imageUrl, String linkType, String linkUrl, int challengeId) {
        ads.add(new Ad(nextId++, orDefault(imageUrl), linkType, linkUrl, challengeId, now()));
    }

    synchronized void setPopup(String picture, String url) {
        popup = new String[] {orDefault(picture), url};
        popupShown.clear();
    }

    synchronized void advanceClock(long millis) {
        clockOffset += millis;
    }

    synchronized void reset() {
        users.clear();
        challenges.clear();
        photos.clear();
        images.clear();
        ads.clear();
        flags.clear();
        popupShown.clear();
        popup = null;
        clockOffset = 0;
    }

    // ---- endpoints ----

    private JSONObject login(JSONObject r) {
        User u;
        if (r.optString("type").equals("facebook")) {
            String facebookId = r.optString("facebookId");
            if (facebookId.isEmpty() || r.optString("facebookToken").isEmpty()) return fail(2);
            u = find(x -> facebookId.equals(x.facebookId));
            if (u == null) {
                u = newUser(r.optString("name"), r.optString("email"));
                u.facebookId = facebookId;
                u.picture = r.optString("profilePicture");
            }
        } else {
            String email = r.optString("email").trim(), password = r.optString("password");
            if (email.isEmpty() || password.isEmpty()) return fail(0);
            u = find(x -> x.password != null && email.equalsIgnoreCase(x.email));
            if (u == null) {
                u = newUser(r.optString("name"), email);
                u.password = password;
            } else if (!u.password.equals(password)) {
                return fail(1);
            }
        }
        u.loginKey = UUID.randomUUID().toString();
        u.deviceId = r.optString("deviceId");
        u.deviceType = r.optString("deviceType");
        return ok("userId", u.id, "loginKey", u.loginKey);
    }

    private JSONObject friendsSave(User u, JSONObject r) {
        JSONArray friends = r.optJSONArray("friends");
        for (int i = 0; friends != null && i < friends.length(); i++) {
            JSONObject row = friends.optJSONObject(i);
            String facebookId = row == null ? "" : row.optString("id");
            User friend = facebookId.isEmpty() ? null : find(x -> facebookId.equals(x.facebookId));
            if (friend != null && friend != u) {
                friend.friends.add(u.id);
                u.friends.add(friend.id);
            }
        }
        return ok();
    }

    private JSONObject registerPush(User u, JSONObject r) {
        u.deviceId = r.optString("deviceId");
        u.deviceType = r.optString("deviceType");
        u.pushToken = r.optString("pushNotificationToken");
        return ok();
    }

    private JSONObject discover(User u, JSONObject r) {
        List<Challenge> seen = visible(u).collect(Collectors.toList());
        Challenge featured = seen.stream().filter(c -> c.type.equals("public") && !finished(c))
                .max(Comparator.comparingLong(c -> photosOf(c).count())).orElse(null);
        return ok("featured", featured == null ? null : row(featured),
                "userChallenges", array(seen.stream().filter(c -> c.userId != u.id).map(this::row)),
                "myChallenges", array(seen.stream().filter(c -> c.userId == u.id).map(this::row)));
    }

    private JSONObject challengeSearch(User u, JSONObject r) {
        String term = r.optString("searchTerm");
        return ok("results", array(visible(u).filter(c -> holds(c.title, term) || holds(c.description, term)).map(this::row)));
    }

    private JSONObject timeline(User u, JSONObject r) {
        Set<Integer> circle = circle(u);
        Map<Integer, JSONObject> items = new TreeMap<>(Comparator.reverseOrder());
        visible(u).filter(c -> circle.contains(c.userId)).forEach(c -> items.put(c.id, obj("type", "challenge",
                "challengeId", c.id, "challenge", c.title, "challengeType", c.challengeType, "name", name(c.userId),
                "textLine", "started a challenge", "headerImageLarge", url(c.image), "time", timeLeft(c),
                "userId", c.userId, "displayDate", c.created)));
        photos.values().stream().filter(p -> circle.contains(p.userId) && canSee(u, challenges.get(p.challengeId)))
                .forEach(p -> {
                    Challenge c = challenges.get(p.challengeId);
                    items.put(p.id, obj("type", "photo", "photoId", p.id, "challengeId", c.id, "challenge", c.title,
                            "challengeType", c.challengeType, "name", name(p.userId), "textLine", "added a photo",
                            "imageLarge", url(p.image), "time", ago(p.created), "userId", p.userId, "displayDate", p.created));
                });
        ads.forEach(a -> items.put(a.id(), obj("type", "ad", "imageUrl", a.imageUrl(), "linkType", a.linkType(),
                "linkUrl", a.linkUrl(), "challengeId", a.challengeId(), "displayDate", a.created())));
        int page = Math.max(1, r.optInt("page", 1));
        return ok("timestamp", now(), "results", array(items.values().stream().skip((page - 1L) * PAGE_SIZE).limit(PAGE_SIZE)));
    }

    private JSONObject startChallenge(User u, JSONObject r) {
        if (challenges.values().stream().filter(c -> c.userId == u.id && !finished(c)).count() >= MAX_RUNNING) return fail(6);
        String title = r.optString("challenge").trim(), standard = r.optString("standardImage");
        String image = r.has("image") ? stored(r.optJSONObject("image"))
                : standard.matches("challenge_placeholder_\\d+\\.png") ? standard : null;
        if (title.isEmpty() || image == null) return fail(0);
        Challenge c = new Challenge();
        c.id = nextId++;
        c.userId = u.id;
        c.title = title;
        c.description = r.optString("description");
        c.challengeType = r.optString("challengeType");
        c.type = r.optString("type").equals("friends") ? "friends" : "public";
        c.image = image;
        c.created = now();
        JSONArray selected = r.optJSONArray("selectedFriends");
        for (int i = 0; c.type.equals("friends") && selected != null && i < selected.length(); i++) {
            JSONObject row = selected.optJSONObject(i);
            if (row == null) continue;
            // friendsSelector's rows come back as they were: users carry a picture, groups do not.
            if (row.has("profilePictureSmall")) {
                if (users.containsKey(row.optInt("id"))) c.invited.add(row.optInt("id"));
            } else {
                Challenge group = challenges.get(row.optInt("id"));
                if (group != null && group.userId == u.id) c.invited.addAll(group.invited);
            }
        }
        c.invited.remove(u.id);
        challenges.put(c.id, c);
        return ok("id", c.id);
    }

    private JSONObject friendsSelector(User u, JSONObject r) {
        Stream<Challenge> groups = challenges.values().stream().filter(c -> c.userId == u.id && c.type.equals("friends"));
        Set<Integer> people = circle(u);
        people.remove(u.id);
        return ok("groups", array(groups.sorted(Comparator.comparingInt(c -> -c.id)).map(c -> obj("id", c.id, "name", c.title))),
                "users", array(users(people).map(this::person)));
    }

    private JSONObject challenge(User u, JSONObject r) {
        Challenge c = challenges.get(r.optInt("challengeId"));
        if (c == null || !canSee(u, c)) return fail(0);
        List<Photo> all = photosOf(c).collect(Collectors.toList());
        return ok("id", c.id, "userId", c.userId, "name", name(c.userId), "challenge", c.title,
                "description", c.description, "type", c.type, "challengeType", c.challengeType,
                "headerImageLarge", url(c.image), "time", timeLeft(c), "finished", finished(c) ? 1 : 0,
                "photoUploaded", all.stream().anyMatch(p -> p.userId == u.id) ? 1 : 0, "photoCount", all.size(),
                "top", array(all.stream().filter(p -> !p.voters.isEmpty())
                        .sorted(Comparator.comparingInt(p -> -p.voters.size())).limit(3).map(this::photoRow)),
                "friends", array(all.stream().filter(p -> u.friends.contains(p.userId)).map(this::photoRow)),
                "all", array(all.stream().map(this::photoRow)));
    }

    private JSONObject addPhoto(User u, JSONObject r) {
        Challenge c = challenges.get(r.optInt("challengeId"));
        String image = stored(r.optJSONObject("image"));
        if (c == null || image == null || !canSee(u, c) || finished(c) || photosOf(c).anyMatch(p -> p.userId == u.id)) {
            return fail(0);
        }
        boolean first = photos.values().stream().noneMatch(p -> p.userId == u.id);
        Photo p = new Photo();
        p.id = nextId++;
        p.challengeId = c.id;
        p.userId = u.id;
        p.image = image;
        p.created = now();
        photos.put(p.id, p);
        return ok("id", p.id, "points", PHOTO_POINTS, "pointsTotal", points(u)[0], "badge", first ? badge(0, null) : null);
    }

    private JSONObject photo(User u, JSONObject r) {
        Photo p = seenPhoto(u, r, "photoId");
        if (p == null) return fail(0);
        return ok("id", p.id, "challengeId", p.challengeId, "userId", p.userId, "name", name(p.userId),
                "challenge", challenges.get(p.challengeId).title, "time", ago(p.created), "imageLarge", url(p.image),
                "points", p.voters.size(), "voted", p.voters.contains(u.id) ? 1 : 0, "isOwner", p.userId == u.id ? 1 : 0,
                "comments", array(p.comments.stream().map(m -> obj("userId", m.userId(), "name", name(m.userId()),
                        "profilePictureSmall", picture(users.get(m.userId())), "comment", m.text()))));
    }

    private JSONObject photoVote(User u, JSONObject r) {
        Photo p = seenPhoto(u, r, "photoId");
        return p != null && p.voters.add(u.id) ? ok() : fail(0);
    }

    private JSONObject commentSend(User u, JSONObject r) {
        Photo p = seenPhoto(u, r, "photoId");
        String comment = r.optString("comment");
        if (p == null || comment.trim().isEmpty()) return fail(0);
        p.comments.add(new Comment(u.id, comment));
        return ok("userId", u.id, "name", u.name, "profilePictureSmall", picture(u));
    }

    private JSONObject getLikers(User u, JSONObject r) {
        Photo p = seenPhoto(u, r, "photoId");
        return p == null ? fail(0) : ok("results", array(users(p.voters).map(this::person)));
    }

    private JSONObject deletePhoto(User u, JSONObject r) {
        Photo p = seenPhoto(u, r, "id");
        if (p == null || p.userId != u.id) return fail(0);
        photos.remove(p.id);
        flags.removeIf(f -> f.photoId() == p.id);
        return ok();
    }

    private JSONObject flagPhoto(User u, JSONObject r) {
        Photo p = seenPhoto(u, r, "id");
        if (p == null) return fail(0);
        flags.add(new Flag(p.id, u.id));
        return ok();
    }

    private JSONObject profile(User u, JSONObject r) {
        User t = users.get(r.optInt("profileUserId"));
        if (t == null) return fail(0);
        JSONArray badges = new JSONArray();
        for (int i = 0; i < BADGES.length; i++) badges.put(badge(i, t));
        return ok("userId", t.id, "name", t.name, "profilePictureLarge", picture(t), "points", points(t)[0],
                "friendsCounter", t.friends.size(), "followersCounter", (int) followers(t).count(),
                "followingCounter", t.following.size(), "following", u.following.contains(t.id) ? 1 : 0, "badges", badges,
                "photos", array(photos.values().stream().filter(p -> p.userId == t.id && canSee(u, challenges.get(p.challengeId)))
                        .sorted(Comparator.comparingInt(p -> -p.id)).map(p -> obj("id", p.id,
                                "challengeName", challenges.get(p.challengeId).title, "challengeID", p.challengeId,
                                "imageSmall", url(p.image), "imageMedium", url(p.image), "imageLarge", url(p.image),
                                "points", p.voters.size()))));
    }

    private JSONObject follow(User u, JSONObject r) {
        User t = users.get(r.optInt("profileUserId"));
        if (t == null || t == u) return fail(0);
        if (r.optInt("following") == 1) u.following.add(t.id); else u.following.remove(t.id);
        return ok();
    }

    private JSONObject profileSearch(User u, JSONObject r) {
        String term = r.optString("searchTerm");
        return ok("results", array(users.values().stream().filter(x -> holds(x.name, term))
                .map(x -> obj("userId", x.id, "name", x.name, "profilePictureSmall", picture(x)))));
    }

    private JSONObject getPoints(User u, JSONObject r) {
        User t = users.get(r.optInt("profileUserId"));
        if (t == null) return fail(0);
        int[] points = points(t);
        return ok("points", points[0], "pointsChallenges", points[1], "pointsPhoto", points[2], "pointsVotes", points[3]);
    }

    private JSONObject friendsFollowersSelector(User u, JSONObject r) {
        User t = users.get(r.optInt("profileUserId"));
        if (t == null) return fail(0);
        return ok("friends", array(users(t.friends).map(this::person)),
                "followers", array(followers(t).map(this::person)),
                "followed", array(users(t.following).map(this::person)),
                "ranklist", array(users(circle(t)).sorted(Comparator.comparingInt(x -> -points(x)[0]))
                        .map(x -> with(person(x), "points", points(x)[0]))));
    }

    private JSONObject popup(User u, JSONObject r) {
        if (popup == null || !popupShown.add(u.id)) return fail(0);
        return ok("data", obj("picture", popup[0], "url", popup[1]));
    }

    // ---- rules and rows ----

    private long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    private boolean finished(Challenge c) {
        return now() >= c.created + DAY;
    }

    private String timeLeft(Challenge c) {
        long left = Math.max(0, c.created + DAY - now());
        return String.format(Locale.ROOT, "%dh %dm", left / HOUR, left % HOUR / MINUTE);
    }

    private String ago(long time) {
        long d = Math.max(0, now() - time);
        return d >= DAY ? d / DAY + "d" : d >= HOUR ? d / HOUR + "h" : d >= MINUTE ? d / MINUTE + "m" : d / 1000 + "s";
    }

    private boolean canSee(User u, Challenge c) {
        return c.type.equals("public") || c.userId == u.id || c.invited.contains(u.id);
    }

    /** Challenges the user may see, newest first. */
    private Stream<Challenge> visible(User u) {
        return challenges.values().stream().filter(c -> canSee(u, c)).sorted(Comparator.comparingInt(c -> -c.id));
    }

    /** Photos of a challenge, newest first. */
    private Stream<Photo> photosOf(Challenge c) {
        return photos.values().stream().filter(p -> p.challengeId == c.id).sorted(Comparator.comparingInt(p -> -p.id));
    }

    private Photo seenPhoto(User u, JSONObject r, String key) {
        Photo p = photos.get(r.optInt(key));
        return p != null && canSee(u, challenges.get(p.challengeId)) ? p : null;
    }

    /** The user, friends and followed users. */
    private Set<Integer> circle(User u) {
        Set<Integer> ids = new LinkedHashSet<>();
        ids.add(u.id);
        ids.addAll(u.friends);
        ids.addAll(u.following);
        return ids;
    }

    private Stream<User> followers(User t) {
        return users.values().stream().filter(x -> x.following.contains(t.id));
    }

    private Stream<User> users(Collection<Integer> ids) {
        return ids.stream().map(users::get).filter(Objects::nonNull);
    }

    /** Total, challenge, photo and vote points of a user. */
    private int[] points(User t) {
        int started = (int) challenges.values().stream().filter(c -> c.userId == t.id).count();
        int added = (int) photos.values().stream().filter(p -> p.userId == t.id).count();
        int votes = photos.values().stream().filter(p -> p.userId == t.id).mapToInt(p -> p.voters.size()).sum();
        int[] points = {0, started * CHALLENGE_POINTS, added * PHOTO_POINTS, votes};
        points[0] = points[1] + points[2] + points[3];
        return points;
    }

    /** Badge i; with a user, the full profile row of it. */
    private JSONObject badge(int i, User t) {
        JSONObject badge = obj("id", i + 1, "title", BADGES[i][0], "imageSmall", url("badge_" + (i + 1) + ".png"));
        if (t == null) return badge;
        int[] points = points(t);
        boolean achieved = new boolean[] {points[2] > 0, points[1] > 0, points[3] >= 10}[i];
        return with(badge, "imageLarge", url("badge_" + (i + 1) + ".png"), "description", BADGES[i][1],
                "achieved", achieved ? 1 : 0);
    }

    private JSONObject row(Challenge c) {
        return obj("id", c.id, "title", c.title, "headerImageLarge", url(c.image), "challengeType", c.challengeType,
                "time", timeLeft(c), "finished", finished(c) ? 1 : 0);
    }

    private JSONObject photoRow(Photo p) {
        return obj("id", p.id, "challengeID", p.challengeId, "name", name(p.userId), "imageMedium", url(p.image),
                "points", p.voters.size());
    }

    private JSONObject person(User x) {
        return obj("id", x.id, "name", x.name, "profilePictureSmall", picture(x));
    }

    private String name(int userId) {
        return users.get(userId).name;
    }

    private String picture(User x) {
        return orDefault(x.picture);
    }

    private String orDefault(String picture) {
        return picture == null || picture.isEmpty() ? url("default_picture.png") : picture;
    }

    private String url(String imageName) {
        return imageBase + imageName;
    }

    /** The name of a stored image an uploadPhoto answer points at, else null. */
    private String stored(JSONObject image) {
        String url = image == null ? "" : image.optString("imageOriginal");
        String name = url.substring(url.lastIndexOf('/') + 1);
        return url.equals(url(name)) && images.containsKey(name) ? name : null;
    }

    private User find(Predicate<User> test) {
        return users.values().stream().filter(test).findFirst().orElse(null);
    }

    private User newUser(String name, String email) {
        User u = new User();
        u.id = nextId++;
        u.name = name;
        u.email = email;
        users.put(u.id, u);
        return u;
    }

    private static boolean holds(String text, String term) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(term.toLowerCase(Locale.ROOT));
    }

    private static JSONArray array(Stream<JSONObject> rows) {
        JSONArray array = new JSONArray();
        rows.forEach(array::put);
        return array;
    }

    private static JSONObject ok(Object... pairs) {
        return with(obj(pairs), "success", 1);
    }

    private static JSONObject fail(int errorCode) {
        return errorCode == 0 ? obj("success", 0) : obj("success", 0, "errorCode", errorCode);
    }

    static JSONObject obj(Object... pairs) {
        return with(new JSONObject(), pairs);
    }

    /** Puts name, value pairs; a null value leaves its name out. */
    private static JSONObject with(JSONObject o, Object... pairs) {
        try {
            for (int i = 0; i < pairs.length; i += 2) o.put((String) pairs[i], pairs[i + 1]);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }
}
