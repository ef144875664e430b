/* Part of the stand-in server (see StandInServer): the gatekeeper's persons - staff and vendor lists, check-in and out at a resource, a person by bar-code id or by mobile and flat, blocks and flats, material movements, a gate's child resources. */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class Gatekeeper {

    static final int PAGE_SIZE = 25;
    static final int ADMIN = 1, MANAGER = 2, GATEKEEPER = 32;

    static void register(StandInServer server) {
        Store store = server.store;
        server.user("user/staffList", (request, user) -> {
            int role = request.getInt("role");
            String search = request.get("searchingText").toLowerCase();
            List<JsonObject> rows = new ArrayList<>();
            if (role == 1) {
                // the check-in log of a resource: each person's latest check-in there
                int resource = request.getInt("parentResourceId");
                List<Integer> seen = new ArrayList<>();
                for (JsonObject checkin : newestFirst(store.list("checkins"), "time_on_checkin")) {
                    int personId = checkin.get("personId").getAsInt();
                    if (checkin.get("parentResourceId").getAsInt() == resource && !seen.contains(personId)) {
                        seen.add(personId);
                        rows.add(personRow(store, store.user(personId), checkin));
                    }
                }
            } else {
                for (JsonElement e : store.list("users")) {
                    JsonObject person = e.getAsJsonObject();
                    if ((person.get("roleId").getAsInt() & role) > 0)
                        rows.add(personRow(store, person, latestCheckin(store, person.get("personId").getAsInt())));
                }
            }
            rows.removeIf(row -> !row.get("personFirstName").getAsString().toLowerCase().contains(search)
                    && !row.get("personMobile1").getAsString().contains(search));
            return StandInServer.success(page(rows, request));
        });
        server.user("user/gatekeeper/staffVendorCheckIn", (request, user) -> {
            JsonObject person = store.user(request.getInt("person_id"));
            int role = request.getInt("role");
            if (person == null || (role != 1 && (person.get("roleId").getAsInt() & role) == 0))
                return StandInServer.response("inValidPerson");
            if (person.has("accountStatus"))
                return StandInServer.response("inActiveByAdmin");
            JsonObject latest = latestCheckin(store, person.get("personId").getAsInt());
            boolean checkedIn = latest != null && latest.get("status").getAsInt() == 1;
            if (request.getInt("status") == 1) {
                if (checkedIn)
                    return StandInServer.response("alreadyChanged");
                latest = new JsonObject();
                latest.addProperty("checkinId", store.nextId());
                latest.add("personId", person.get("personId"));
                latest.addProperty("status", 1);
                latest.addProperty("time_on_checkin", System.currentTimeMillis());
                latest.addProperty("resourceId", request.getInt("resourceId"));
                latest.addProperty("parentResourceId", request.getInt("parentResourceId"));
                latest.addProperty("changedByPersonId", user.get("personId").getAsInt());
                store.list("checkins").add(latest);
            } else {
                if (!checkedIn || (request.has("checkin_id") && request.getInt("checkin_id") != latest.get("checkinId").getAsInt()))
                    return StandInServer.response("alreadyChanged");
                latest.addProperty("status", 2);
                latest.addProperty("checkOutTime", System.currentTimeMillis());
            }
            return StandInServer.success(personRow(store, person, latest));
        });
        server.user("user/getAllDataOfPersonByBarCodeId", (request, user) -> {
            JsonObject person = null;
            for (JsonElement e : store.list("users"))
                if (e.getAsJsonObject().get("unique_id").getAsString().equalsIgnoreCase(request.get("barCodeId").trim()))
                    person = e.getAsJsonObject();
            if (person == null)
                return StandInServer.response(request.get("isGate").equals("true") ? "userNotExist" : "noRecordsFound");
            if (person.has("accountStatus"))
                return StandInServer.response("inactiveByAdmin");
            JsonObject data = person(person);
            JsonObject latest = latestCheckin(store, person.get("personId").getAsInt());
            data.addProperty("status", latest == null ? 2 : latest.get("status").getAsInt());
            data.addProperty("checkInId", latest == null ? -1 : latest.get("checkinId").getAsInt());
            data.add("roleId", person.get("roleId"));
            JsonArray vehicles = new JsonArray();
            for (JsonElement e : person.getAsJsonArray("vehicleInfo")) {
                JsonObject vehicle = e.getAsJsonObject().deepCopy();
                vehicle.add("strickerId", vehicle.remove("stickerId"));
                vehicles.add(vehicle);
            }
            data.add("flat", person.get("flatInfo"));
            data.add("flatOwns", person.get("flatOwns"));
            data.add("vehicle", vehicles);
            return StandInServer.success(data);
        });
        server.user("user/dataByMobileAndFlat", (request, user) -> {
            String search = request.get("searchText").trim();
            String[] blockFlat = search.split("\\s+");
            boolean byFlat = blockFlat.length == 2;
            if (byFlat && flatName(store, blockFlat[0], blockFlat[1]) == null)
                return StandInServer.response("FlatNotFound");
            JsonArray data = new JsonArray();
            for (JsonElement e : store.list("users")) {
                JsonObject person = e.getAsJsonObject();
                boolean match = byFlat ? livesIn(person, blockFlat[0], blockFlat[1])
                        : person.get("personMobileNumber1").getAsString().equals(search);
                if (match) {
                    JsonObject row = person(person);
                    row.add("flat", person.get("flatInfo"));
                    row.add("flatOwns", person.get("flatOwns"));
                    row.add("vehicle", person.get("vehicleInfo"));
                    row.add("UniqueId", person.get("unique_id"));
                    data.add(row);
                }
            }
            return data.size() == 0 ? StandInServer.response("userNotExist") : StandInServer.success(data);
        });
        server.user("user/blockFlatList", (request, user) -> {
            JsonArray blocks = new JsonArray();
            for (JsonElement b : store.list("blocks")) {
                JsonObject block = new JsonObject();
                block.add("blockId", b.getAsJsonObject().get("blockId"));
                block.add("blockName", b.getAsJsonObject().get("blockName"));
                JsonArray flats = new JsonArray();
                for (JsonElement f : store.list("flats")) {
                    JsonObject flat = f.getAsJsonObject();
                    if (flat.get("blockId").equals(block.get("blockId"))) {
                        JsonObject row = new JsonObject();
                        row.add("flatId", flat.get("flatId"));
                        row.add("flatName", flat.get("flat"));
                        row.addProperty("flatResidentInfo", persons(store, flat, "flatInfo").toString());
                        row.addProperty("flatOwnerInfo", persons(store, flat, "flatOwns").toString());
                        flats.add(row);
                    }
                }
                block.add("flats", flats);
                blocks.add(block);
            }
            return StandInServer.success(blocks);
        });
        server.user("user/controlledAssetChildList", (request, user) -> {
            JsonArray children = new JsonArray();
            Resources.settle(store);
            for (JsonElement e : store.list("resources")) {
                JsonObject resource = e.getAsJsonObject();
                if (resource.has("parentResourceId") && resource.get("parentResourceId").getAsInt() == request.getInt("resouceId")) {
                    JsonObject child = new JsonObject();
                    for (String key : new String[]{"resourceName", "resourceStatus", "resourceId", "parentResourceId"})
                        child.add(key, resource.get(key));
                    child.addProperty("accessControlled", 1);
                    child.addProperty("resourceBookStatus", resource.has("resourceBookStatus") ? resource.get("resourceBookStatus").getAsInt() : 0);
                    child.add("resourceBookAmount", resource.has("resourceBookAmount") ? resource.get("resourceBookAmount") : JsonNull.INSTANCE);
                    child.addProperty("reourceLocation", resource.has("resourceLocation") ? resource.get("resourceLocation").getAsString() : "");
                    child.addProperty("resourceOpenTime", resource.has("resourceOpenTime") ? resource.get("resourceOpenTime").getAsLong() : 0);
                    child.addProperty("resourceCloseTime", resource.has("resourceCloseTime") ? resource.get("resourceCloseTime").getAsLong() : 0);
                    children.add(child);
                }
            }
            return StandInServer.success(children);
        });
        server.user("user/addMaterialMovement", (request, user) -> {
            JsonObject material = new JsonObject();
            int id = store.nextId();
            material.addProperty("materialId", id);
            material.add("personId", user.get("personId"));
            material.addProperty("itemName", request.get("itemName"));
            material.addProperty("description", request.get("description"));
            material.addProperty("materialImage", savePicture(store, request, "materialImage", "material_" + id + ".jpg"));
            material.addProperty("timeStamp", System.currentTimeMillis());
            material.addProperty("ApproveStatus", "1");
            store.list("materials").add(material);
            return StandInServer.success(materialRow(store, material));
        });
        server.user("user/materialMovementListData", (request, user) -> {
            boolean all = (user.get("roleId").getAsInt() & (ADMIN | MANAGER | GATEKEEPER)) > 0;
            String search = request.get("searchText").toLowerCase();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject material : newestFirst(store.list("materials"), "timeStamp"))
                if ((all || material.get("personId").equals(user.get("personId")))
                        && material.get("itemName").getAsString().toLowerCase().contains(search))
                    rows.add(materialRow(store, material));
            return StandInServer.success(page(rows, request));
        });
        server.user("user/approvedMaterialItem", (request, user) -> {
            JsonObject material = store.find("materials", "materialId", request.getInt("materialId"));
            int status = request.getInt("status");
            if (material == null || (user.get("roleId").getAsInt() & GATEKEEPER) == 0 || (status != 2 && status != 3))
                return StandInServer.response("failure");
            if (!material.get("ApproveStatus").getAsString().equals("1"))
                return StandInServer.response("alreadyChanged");
            material.addProperty("ApproveStatus", String.valueOf(status));
            material.add("approvedBy", user.get("personId"));
            material.addProperty("approvedTime", System.currentTimeMillis());
            return StandInServer.success(materialRow(store, material));
        });
        server.bytes("user/materialPic", request -> store.files.get(request.get("name")));
    }

    /** The request's page ("page", from 1) of the rows. */
    static JsonArray page(List<JsonObject> rows, Request request) {
        int page = Math.max(1, request.getInt("page"));
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(rows.size(), page * PAGE_SIZE); i++)
            data.add(rows.get(i));
        return data;
    }

    static List<JsonObject> newestFirst(JsonArray entries, String timeField) {
        List<JsonObject> sorted = new ArrayList<>();
        for (JsonElement e : entries)
            sorted.add(e.getAsJsonObject());
        sorted.sort((a, b) -> Long.compare(b.get(timeField).getAsLong(), a.get(timeField).getAsLong()));
        return sorted;
    }

    /** Keeps an uploaded picture under the name; the name, or "" without an upload. */
    static String savePicture(Store store, Request request, String part, String name) {
        for (Request.Part file : request.files)
            if (file.name.equals(part)) {
                store.files.put(name, file.bytes);
                return name;
            }
        return "";
    }

    static String name(JsonObject person) {
        return person.get("personFirstName").getAsString() + " " + person.get("personLastName").getAsString();
    }

    /** A person's contact fields as the app reads them. */
    static JsonObject person(JsonObject user) {
        JsonObject person = new JsonObject();
        for (String key : new String[]{"personId", "personFirstName", "personLastName", "personProfilePics", "personLandLine1",
                "personLandLine2", "personEmail1", "personEmail2"})
            person.add(key, user.get(key));
        person.add("personMobile1", user.get("personMobileNumber1"));
        person.add("personMobile2", user.get("personMobileNumber2"));
        return person;
    }

    static JsonObject latestCheckin(Store store, int personId) {
        for (JsonObject checkin : newestFirst(store.list("checkins"), "time_on_checkin"))
            if (checkin.get("personId").getAsInt() == personId)
                return checkin;
        return null;
    }

    /** A person with the state of a check-in (null: never checked in, shown as checked out). */
    static JsonObject personRow(Store store, JsonObject user, JsonObject checkin) {
        JsonObject row = person(user);
        row.addProperty("personIsActive", user.has("accountStatus") ? 0 : 1);
        row.add("RoleId", user.get("roleId"));
        row.add("barcodeId", user.get("unique_id"));
        JsonArray categories = new JsonArray();
        if (user.has("category"))
            categories.add(user.get("category"));
        row.add("categoryName", categories);
        JsonArray info = new JsonArray();
        row.addProperty("checkinId", checkin == null ? -1 : checkin.get("checkinId").getAsInt());
        row.addProperty("status", checkin == null ? 2 : checkin.get("status").getAsInt());
        row.addProperty("time_on_checkin", checkin == null ? -1 : checkin.get("time_on_checkin").getAsLong());
        JsonObject child = checkin == null ? null : store.find("resources", "resourceId", checkin.get("resourceId").getAsInt());
        JsonObject parent = checkin == null ? null : store.find("resources", "resourceId", checkin.get("parentResourceId").getAsInt());
        row.add("resourceId", child == null ? JsonNull.INSTANCE : child.get("resourceId"));
        row.addProperty("resourceName", child == null ? "" : child.get("resourceName").getAsString());
        row.add("parentResourceId", parent == null ? JsonNull.INSTANCE : parent.get("resourceId"));
        row.addProperty("parentResourceName", parent == null ? "" : parent.get("resourceName").getAsString());
        if (checkin != null)
            info.add(checkin);
        row.addProperty("checkinInfo", info.toString());
        return row;
    }

    /** "block flat" of a flat of the seed, or null. */
    static String flatName(Store store, String block, String flat) {
        for (JsonElement e : store.list("flats")) {
            JsonObject f = e.getAsJsonObject();
            if (f.get("block").getAsString().equalsIgnoreCase(block) && f.get("flat").getAsString().equalsIgnoreCase(flat))
                return f.get("block").getAsString() + " " + f.get("flat").getAsString();
        }
        return null;
    }

    private static boolean livesIn(JsonObject person, String block, String flat) {
        for (String kind : new String[]{"flatInfo", "flatOwns"})
            for (JsonElement e : person.getAsJsonArray(kind))
                if (e.getAsJsonObject().get("block").getAsString().equalsIgnoreCase(block)
                        && e.getAsJsonObject().get("flat").getAsString().equalsIgnoreCase(flat))
                    return true;
        return false;
    }

    /** The persons whose flat list (flatInfo: living there, flatOwns: owning it) holds the flat. */
    private static JsonArray persons(Store store, JsonObject flat, String kind) {
        JsonArray persons = new JsonArray();
        for (JsonElement e : store.list("users")) {
            JsonObject user = e.getAsJsonObject();
            for (JsonElement f : user.getAsJsonArray(kind))
                if (f.getAsJsonObject().get("flatId").equals(flat.get("flatId"))) {
                    JsonObject person = new JsonObject();
                    person.add("personId", user.get("personId"));
                    person.addProperty("personName", name(user));
                    person.add("personMobile", user.get("personMobileNumber1"));
                    persons.add(person);
                }
        }
        return persons;
    }

    private static JsonObject materialRow(Store store, JsonObject material) {
        JsonObject row = new JsonObject();
        for (String key : new String[]{"materialId", "itemName", "description", "materialImage", "timeStamp", "ApproveStatus"})
            row.add(key, material.get(key));
        JsonObject by = store.user(material.get("personId").getAsInt());
        JsonObject movementBy = new JsonObject();
        movementBy.addProperty("personName", name(by));
        movementBy.add("changedByPersonId", by.get("personId"));
        movementBy.add("roleID", by.get("roleId"));
        row.addProperty("movementByPersonJsonObject", movementBy.toString());
        JsonObject approval = new JsonObject();
        if (material.has("approvedBy")) {
            JsonObject approver = store.user(material.get("approvedBy").getAsInt());
            approval.addProperty("personName", name(approver));
            approval.add("changedByPersonId", approver.get("personId"));
            approval.add("timeStamp", material.get("approvedTime"));
        }
        row.addProperty("approvJsonObject", approval.toString());
        row.addProperty("movementDoneByPersonJsObj", "{}");
        return row;
    }
}
