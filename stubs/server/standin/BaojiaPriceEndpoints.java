package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

/**
 * Stand-in server (test side): the car-price host's price cuts (CarPriceApi): the cuts of a
 * series, car type and city in one of four orders and paged, the largest cuts as rotating results,
 * and a cut's article with the dealer's other cuts; inquiries: a car type's price, validation
 * codes sent to a phone (random, kept as the phone would show them), inquiries checked against
 * them and kept, their car types collected in the garage, the loan products of a car's price
 * (payments computed from it, paged), loan applications and valuations kept, the mortgage and
 * second-hand links; the calculators' fees and rates (stubs/data/baojia_price.json).
 */
final class BaojiaPriceEndpoints {

    static void register(final StandInServer server) {
        final JsonStore store = server.store();
        for (String host : new String[]{"api.carquote.example", "pre.carquote.example", "test.carquote.example"}) {
            server.route(host, "/v2-price-decline.html", ex -> {
                List<JsonObject> cuts = new ArrayList<>();
                for (JsonElement e : store.select("bj_price_cuts", ex, "serialId=serialID", "carId=carID", "cityId=cityID")) {
                    cuts.add(e.getAsJsonObject());
                }
                cuts.sort(order(ex.intParam("orderType", 1)));
                JsonArray list = new JsonArray();
                cuts.forEach(list::add);
                int size = ex.intParam("pageSize", 0);
                return StandInServer.ok(size == 0 ? list : JsonStore.page(list, ex.intParam("pageIndex", 1), size));
            });
            server.route(host, "/v2-car-getStyleInfoById.html", ex -> {
                JsonObject car = store.first("bj_cars", ex, "CarID=car_id");
                if (car == null || ex.param("CarID", "").isEmpty()) {
                    return StandInServer.ok(null);
                }
                JsonObject data = new JsonObject();
                data.add("car_id", car.get("car_id"));
                data.add("car_name", car.get("car_name"));
                data.add("serialID", car.get("serialID"));
                data.add("price", car.get("price"));
                for (JsonElement series : store.all("bj_series")) {
                    if (series.getAsJsonObject().get("serialID").equals(car.get("serialID"))) {
                        data.add("serialName", series.getAsJsonObject().get("aliasName"));
                    }
                }
                return StandInServer.ok(data);
            });
            server.route(host, "/autoloan-getvalidcode.html", ex -> {
                JsonObject sent = new JsonObject();
                sent.addProperty("mobile", ex.param("mobile", ""));
                sent.addProperty("code", String.format("%06d", RANDOM.nextInt(1000000)));
                store.insert("bj_valid_codes", sent);
                return StandInServer.ok(null);
            });
            server.route(host, "/submit-lowprice.html", ex -> {
                String code = null;
                for (JsonElement sent : store.all("bj_valid_codes")) {
                    if (sent.getAsJsonObject().get("mobile").getAsString().equals(ex.param("usertel", ""))) {
                        code = sent.getAsJsonObject().get("code").getAsString();
                    }
                }
                if (code == null || !code.equals(ex.param("code"))) {
                    return UserEndpoints.answer(0, "验证码错误");
                }
                collect(store, ex);
                return StandInServer.ok(store.insert("bj_inquiries", params(ex)));
            });
            server.route(host, "/autoloan-financeList.html", ex -> {
                double loan = Double.parseDouble(ex.param("carprice", "0")) * 10000 * (1 - Double.parseDouble(ex.param("downpaymentrate", "0.3")));
                int months = ex.intParam("repaymentperiod", 36);
                JsonArray list = new JsonArray();
                for (JsonElement e : store.all("bj_loan_products")) {
                    JsonObject product = e.getAsJsonObject().deepCopy();
                    double interest = loan * product.get("rate").getAsDouble() * months / 12;
                    product.addProperty("MonthlyPaymentText", String.format("¥%,d", Math.round((loan + interest) / months)));
                    product.addProperty("TotalCostText", String.format("¥%,d", Math.round(interest)));
                    list.add(product);
                }
                JsonObject data = new JsonObject();
                data.add("list", JsonStore.page(list, ex.intParam("pageindex", 1), ex.intParam("pagesize", 20)));
                return StandInServer.ok(data);
            });
            server.route(host, "/v1-submit-autoloan.html", ex -> StandInServer.ok(store.insert("bj_loan_applications", params(ex))));
            server.route(host, "/displace-ttpc.html", ex -> StandInServer.ok(store.insert("bj_valuations", params(ex))));
            server.route(host, "/v1-event-push.html", ex -> StandInServer.ok(null));
            server.route(host, "/v1-session-start.html", ex -> StandInServer.ok(null));
            server.route(host, "/v3-CwzConfig-bottomlink.html", ex -> {
                JsonObject car = store.first("bj_cars", ex, "car_id");
                if (car == null || ex.param("car_id", "").isEmpty()) {
                    return StandInServer.ok(null);
                }
                JsonObject data = new JsonObject();
                data.addProperty("price", Math.round(car.get("price").getAsDouble() * 10000 * 0.7));
                data.addProperty("name", BaojiaSeriesEndpoints.fullName(store, car));
                data.addProperty("url", "http://loan.carquote.example/mortgage?carid=" + car.get("car_id").getAsString());
                return StandInServer.ok(data);
            });
            server.route(host, "/v1-link-tkesc.html", ex -> {
                JsonObject data = new JsonObject();
                data.addProperty("isopen", 1);
                data.addProperty("url", "http://usedcar.carquote.example/list");
                return StandInServer.ok(data);
            });
            server.route(host, "/v1-car-calcinfo.html", ex -> StandInServer.ok(store.object("bj_calc_info")));
            server.route(host, "/v1-result-alllist.html", ex -> {
                List<JsonObject> cuts = new ArrayList<>();
                store.all("bj_price_cuts").forEach(c -> cuts.add(c.getAsJsonObject()));
                cuts.sort(order(1));
                JsonArray results = new JsonArray();
                for (JsonObject cut : cuts.subList(0, Math.min(5, cuts.size()))) {
                    JsonObject result = new JsonObject();
                    result.addProperty("content", cut.get("saleRegion").getAsString() + " " + cut.get("carName").getAsString() + " 直降" + cut.get("favPrice").getAsString() + "万");
                    results.add(result);
                }
                JsonObject data = new JsonObject();
                data.add("list", results);
                return StandInServer.ok(data);
            });
            server.route(host, "/v2-price-details.html", ex -> {
                JsonObject cut = store.first("bj_price_cuts", ex, "newsId=newsID");
                if (cut == null || ex.param("newsId", "").isEmpty()) {
                    return StandInServer.ok(null);
                }
                String gift = cut.get("gift").getAsString();
                JsonObject data = new JsonObject();
                data.addProperty("title", cut.get("dealerName").getAsString() + " " + cut.get("carName").getAsString() + " 直降" + cut.get("favPrice").getAsString() + "万");
                data.add("publishTime", cut.get("publishTime"));
                data.add("dealerName", cut.get("dealerName"));
                data.add("dealerTel", cut.get("dealerTel"));
                data.add("dealerAddress", cut.get("dealerAddress"));
                data.addProperty("content", "即日起到店购买" + cut.get("carName").getAsString() + "，现价" + cut.get("actPrice").getAsString() + "万元" + (gift.isEmpty() ? "" : "，" + gift) + "。");
                data.addProperty("mode", gift.isEmpty() ? "0" : "1");
                data.addProperty("gift", gift);
                JsonArray cars = new JsonArray();
                for (JsonElement e : store.all("bj_price_cuts")) {
                    JsonObject other = e.getAsJsonObject();
                    if (other.get("vendorID").equals(cut.get("vendorID"))) {
                        String[] name = other.get("carName").getAsString().split(" ");
                        JsonObject car = new JsonObject();
                        car.add("carId", other.get("carID"));
                        car.addProperty("carYearType", name[0].replace("款", ""));
                        car.addProperty("csShowName", name[1]);
                        car.addProperty("carName", name[2]);
                        car.add("salePrice", other.get("actPrice"));
                        car.add("carReferPrice", other.get("referPrice"));
                        car.add("favorablePrice", other.get("favPrice"));
                        car.add("vendorId", other.get("vendorID"));
                        car.add("dealerName", other.get("dealerName"));
                        car.add("cityId", other.get("cityID"));
                        car.add("cityName", other.get("saleRegion"));
                        cars.add(car);
                    }
                }
                data.add("list", cars);
                return StandInServer.ok(data);
            });
        }
    }

    private static final Random RANDOM = new Random();

    /**
     * The garage collects an inquiry's car type (bj_collects, what the garage lists), once for
     * each car and city, with its names (the city's from the city list) and its series' picture.
     */
    private static void collect(JsonStore store, Exchange ex) {
        JsonObject car = store.first("bj_cars", ex, "carid=car_id");
        if (car == null || ex.param("carid", "").isEmpty()) {
            return;
        }
        String cityId = ex.param("cityid", "");
        JsonArray collects = store.all("bj_collects");
        for (JsonElement c : collects) {
            JsonObject kept = c.getAsJsonObject();
            if (kept.get("carID").equals(car.get("car_id")) && kept.get("cityID").getAsString().equals(cityId)) {
                return;
            }
        }
        JsonObject series = JsonStore.find(store.all("bj_series"), "serialID", car.get("serialID").getAsString());
        JsonObject collect = new JsonObject();
        collect.add("carID", car.get("car_id"));
        collect.addProperty("cityID", cityId);
        JsonObject city = JsonStore.find(store.all("bj_cities"), "cityID", cityId);
        collect.addProperty("cityName", city == null ? ex.param("cityname", "") : city.get("cityName").getAsString());
        collect.addProperty("carName", car.getAsJsonObject("market_attribute").get("year").getAsString() + "款 " + car.get("car_name").getAsString());
        collect.add("serialName", series.get("aliasName"));
        collect.addProperty("carImage", series.get("picture").getAsString().replace("{0}", "300_200"));
        collects.add(collect);
    }

    /** A request's parameters as an item to keep. */
    private static JsonObject params(Exchange ex) {
        JsonObject item = new JsonObject();
        ex.query.forEach(item::addProperty);
        ex.form.forEach(item::addProperty);
        return item;
    }

    /** 1 the largest cut first, 2 the newest, 3 the dearest, 4 the cheapest. */
    private static Comparator<JsonObject> order(int type) {
        Comparator<JsonObject> price = Comparator.comparingDouble(c -> c.get("actPrice").getAsDouble());
        switch (type) {
            case 2:
                return Comparator.comparing((JsonObject c) -> c.get("publishTime").getAsString()).reversed();
            case 3:
                return price.reversed();
            case 4:
                return price;
            default:
                return Comparator.comparingDouble((JsonObject c) -> c.get("favPrice").getAsDouble()).reversed();
        }
    }
}
