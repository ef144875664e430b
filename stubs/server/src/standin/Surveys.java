/* Part of the stand-in server (see StandInServer): the surveys, their questions and the answers given. */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashSet;
import java.util.Set;

/** Surveys come from the seed; each submitted set of answers is kept in "surveyResponses". */
class Surveys {

    static void register(StandInServer server) {
        Store store = server.store;
        server.user("user/surveyList", (request, user) -> {
            JsonArray surveys = new JsonArray();
            for (JsonElement e : store.list("surveys")) {
                JsonObject survey = e.getAsJsonObject().deepCopy();
                survey.remove("questions");
                survey.addProperty("isSurveyDone", answered(store, survey.get("surveyId").getAsInt(), user) ? 1 : 0);
                surveys.add(survey);
            }
            return StandInServer.success(user, surveys);
        });
        server.user("user/questionBySurveyId", (request, user) -> {
            JsonObject survey = store.find("surveys", "surveyId", request.getInt("surveyId"));
            if (survey == null)
                return StandInServer.response("failure");
            return StandInServer.success(user, survey.get("questions"));
        });
        server.user("user/saveResponse", (request, user) -> {
            JsonArray answers = new JsonParser().parse(request.get("response")).getAsJsonArray();
            Set<Integer> answered = new HashSet<>();
            for (JsonElement a : answers)
                answered.add(a.getAsJsonObject().get("questionId").getAsInt());
            JsonObject survey = answers.size() == 0 ? null : surveyOf(store, answered.iterator().next());
            if (survey == null)
                return StandInServer.response("failure");
            int surveyId = survey.get("surveyId").getAsInt();
            if (answered(store, surveyId, user))
                return StandInServer.response("alreadyResponded");
            for (JsonElement q : survey.getAsJsonArray("questions"))
                if (!answered.contains(q.getAsJsonObject().get("surveyQuestionId").getAsInt()))
                    return StandInServer.response("roleId"); // the app reads this as "complete all the questions"
            JsonObject response = new JsonObject();
            response.addProperty("responseId", store.nextId());
            response.addProperty("surveyId", surveyId);
            response.add("personId", user.get("personId"));
            response.add("answers", answers);
            store.list("surveyResponses").add(response);
            JsonObject result = StandInServer.response("success");
            result.add("roleId", user.get("roleId"));
            return result;
        });
    }

    private static boolean answered(Store store, int surveyId, JsonObject user) {
        for (JsonElement e : store.list("surveyResponses")) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("surveyId").getAsInt() == surveyId && r.get("personId").equals(user.get("personId")))
                return true;
        }
        return false;
    }

    /** The survey that asks the question. */
    private static JsonObject surveyOf(Store store, int questionId) {
        for (JsonElement e : store.list("surveys"))
            for (JsonElement q : e.getAsJsonObject().getAsJsonArray("questions"))
                if (q.getAsJsonObject().get("surveyQuestionId").getAsInt() == questionId)
                    return e.getAsJsonObject();
        return null;
    }
}
