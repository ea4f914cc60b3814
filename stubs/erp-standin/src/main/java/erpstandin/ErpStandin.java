// Stand-in for the remote ERP HTTP/JSON server (which can't be had), used for running and testing
// the app on this machine. It is not the real server and not part of the app. See stubs/erp-standin/README.md.
package erpstandin;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Answers the app's ERP calls on 127.0.0.1 from {@code erpstandin/seed.json} plus what the app
 * stores through it. Every JSON reply is the envelope {Code, Message, MessageTyp, TitleMessage,
 * Data}; refusals are Code 200 with one Alert of type E, unknown paths and documents Code 404.
 * Requests are handled one at a time, so the in-memory state needs no locks.
 */
public final class ErpStandin {
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
    private final JsonObject seed;
    private final HttpServer server;
    private final Map<String, TreeMap<Integer, JsonObject>> docs = new HashMap<>(); // module -> id -> flat doc
    private final Map<Integer, byte[]> pictures = new HashMap<>();
    private final Map<Integer, List<Integer>> pictureGroups = new HashMap<>();
    private final Map<String, String> otps = new HashMap<>();
    private final Map<String, Integer> devices = new HashMap<>();
    private final Map<String, String> parents = new HashMap<>(); // "m/table" -> the table it was sent nested in
    private final Map<Integer, JsonArray> personObjs = new HashMap<>(); // staff rights: Person_Id -> [{Obj_Id, Active_Typ}]
    private int seq = 1000; // one counter for every id the stand-in hands out

    private ErpStandin(int port) throws IOException {
        try (InputStream in = ErpStandin.class.getResourceAsStream("/erpstandin/seed.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        for (Map.Entry<String, JsonElement> m : obj(seed, "modules").entrySet())
            for (JsonElement d : arr(m.getValue().getAsJsonObject(), "Docs")) command(m.getKey(), d.getAsJsonObject().deepCopy());
        for (JsonElement d : arr(seed, "shopInvs")) shopInvs.put(integer(first(d.getAsJsonObject(), "TShopInv").get("Shop_Inv_Id")), nowFilled(d.deepCopy()).getAsJsonObject());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a stand-in with a fresh copy of the seed; port 0 picks a free port. */
    public static ErpStandin start(int port) throws IOException { return new ErpStandin(port); }

    public int port() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    /** This stand-in's own copy of the seed: a test may change what it answers (paths, companies, users). */
    public JsonObject seed() { return seed; }

    public static void main(String[] args) throws IOException {
        ErpStandin s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18089);
        System.out.println("ERP stand-in on http://127.0.0.1:" + s.port() + "/Erp_Local/ErpAPI/");
    }

    // ---- HTTP ------------------------------------------------------------------------------------

    private synchronized void handle(HttpExchange ex) throws IOException {
        String raw = ex.getRequestURI().getRawPath().replaceAll("/+", "/");
        int at = raw.toLowerCase(Locale.ROOT).indexOf("/erpapi/");
        String path = URLDecoder.decode(at >= 0 ? raw.substring(at + 8) : raw.substring(1), "UTF-8").replaceAll("/$", "");
        Map<String, String> query = new HashMap<>();
        if (ex.getRequestURI().getRawQuery() != null)
            for (String kv : ex.getRequestURI().getRawQuery().split("&")) {
                String[] p = kv.split("=", 2);
                query.put(p[0].toLowerCase(Locale.ROOT), p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "");
            }
        Object reply;
        try {
            reply = route(path, parse(new String(read(ex.getRequestBody()), StandardCharsets.UTF_8)),
                    parse(ex.getRequestHeaders().getFirst("Param")), query, ex.getRequestHeaders().getFirst("Ch_Name"));
        } catch (RuntimeException e) {
            reply = fail(500, "stand-in: " + e);
        }
        byte[] out;
        String type;
        if (reply instanceof byte[]) {
            out = (byte[]) reply;
            type = out[0] == '%' ? "application/pdf" : "image/png";
        } else {
            out = GSON.toJson((JsonElement) reply).getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
        System.out.println("erp-standin: " + ex.getRequestMethod() + " " + path + " -> "
                + (reply instanceof JsonObject ? ((JsonObject) reply).get("Code") + " " + str((JsonObject) reply, "Message") : type));
    }

    private Object route(String path, JsonObject body, JsonObject param, Map<String, String> q, String chName) {
        for (Map.Entry<String, JsonElement> e : obj(seed, "paths").entrySet())
            if (e.getKey().equalsIgnoreCase(path)) return ok(withAlert(sentOnly(e.getValue().deepCopy(), body)));
        String[] s = path.split("/");
        switch (path.toLowerCase(Locale.ROOT)) {
            case "authen/projactivate": return projActivate(body);
            case "authen/login": return login(body);
            case "authen/registerdevice": return registerDevice(body);
            case "authen/logout": case "authen/updcontrolsession": return ok(withAlert(new JsonObject()));
            case "authen/getdate": return ok(withAlert(json("Date", now())));
            case "system/xmsystyp": return xmSysTyp(body);
            case "register/forgetpassword": return forgetPassword(body);
            case "register/setpassword": return setPassword(body);
            case "register/forgetuq": return forgetUq(body);
            case "register/changepasswordotp": return changePasswordOtp(body);
            case "register/changepassword": return changePassword(body);
            case "register/usrregister": return usrRegister(body, chName);
            case "register/resendotp": return resendOtp(body);
            case "register/blueflag_usractivate": return usrActivate(body, chName);
            case "system/pp_tos_ads": {
                String at = "http://127.0.0.1:" + port() + "/ErpAPI/System/PP_TOS_Ads/" + str(company(chName), "Ch_Name") + "/";
                return ok(withAlert(json("PP_TOS_Ads_Response", json("PP_TOS_G_Link", at + "PP_TOS.pdf", "Ads_G_Link", at + "Ads.pdf"))));
            }
            case "company/getcompany":
                return ok(withAlert(json("GetShopResponse_Response", arr(company(chName), "GetShopResponse_Response").deepCopy())));
            case "imagemaster/save_mpicture": return savePicture(body);
            case "imagemaster/del_mpicture": return deletePicture(integer(body.get("Picture_Id")));
            case "imagemaster/get_mpicturegrp": return pictureGroup(integer(body.get("Picture_Grp_Id")));
            case "imagemaster/img_mpicture": {
                List<Integer> g = pictureGroups.get(integer(new JsonPrimitive(String.valueOf(q.get("prod_grp_pict")))));
                return g == null || g.isEmpty() ? PNG : picture(g.get(0));
            }
            case "imagemaster/img_mpspicture": return PNG;
            case "report/reportprint": return pdf("Report " + q.get("rpt_id") + " of document " + q.get("point_id"));
            case "105101/x_105101_personobjsave": {
                JsonObject r = obj(body, "PersonObj_Save_Request");
                personObjs.put(integer(r.get("Person_Id")), arr(r, "PersonObj_Save_ListRequest").deepCopy());
                return ok(withAlert(json("PersonObj_Save_Response", list(json("Person_Id", r.get("Person_Id"))))));
            }
            case "105101/x_105101_personobjretrieve": return ok(withAlert(json("PersonObj_Retrieve_Response",
                    personObjs.getOrDefault(integer(obj(body, "PersonObj_Retrieve_Request").get("Person_Id")), new JsonArray()).deepCopy())));
            case "productmaster/shopprodprice": return shopProdPrice(body);
            case "authen/personobj": return personObj(body);
            case "29101/x_29101_getcoupon": return coupons(chName);
            case "490101/x_490101_lookupmdepartment": return lookup("490101", null, "MDepartment", body);
            case "notification/gettnoti": return notifications(obj(body, "TNoti_Request"));
            case "118101/x_118101_getmmbprodproperty": return getProperties(body);
            case "118101/x_118101_insmmbprodproperty": case "118101/x_118101_updmmbprodproperty": return putProperties(body);
            case "118101/x_118101_delmmbprodproperty": return delProperties(body);
            case "118101/x_118101_updmprodbarcode": return updProdBarcode(body);
            case "productmaster/createprodlot": return createProdLot(body);
            case "company/updatecompany": return updateCompany(body, chName);
            case "productmaster/prod_barcode": return prodBarcode(body);
            case "productmaster/prod_name": return prodName(body, false);
            case "304101/x_304101_prod_name": return prodName(body, true);
            case "304101/x_304101_prod_barcode": return shopProdBarcode(body);
            case "shopinv/saveshopinv": return saveShopInv(body);
            case "shopinv/queryshopinv": return queryShopInv(body);
            case "shopinv/querybill": return queryBill();
            case "printer/getprinter": return getPrinter(obj(body, "Printer_Request"));
            case "402101/x_402101_deltripshipprodpack": return delTripShipProdPack(body);
            case "402101/x_402101_vlookupshipprodpack": return ok(withAlert(shipPacks(arr(obj(body, "VLookupShipProdPack_Request"), "Track_Ref_Id"))));
            case "490101/x_490101_tripplanchecker": return tripPlanChecker(obj(body, "TripPlanChecker"));
            case "genqr/generate": return generateQr(body, param);
            case "vlookup/vlookuponhandall": return onhandAll(obj(body, "VLookupOnhandAll_Request"));
            case "12101/x_12101_vlookupallcount": return ok(withAlert(json("VLookupAllCount_Response", page(picked("12101/VLookupAllCount",
                    obj(body, "VLookupAllCount_Request"), "Track_Ref_Id=Count_Ref_Id", "Track_Ord_Ref_Typ_Idx=Count_Ref_Typ_Idx"), new JsonObject()))));
            case "47101/x_47101_prodpallet": return ok(withAlert(json("ProdPallet_Prod_Response",
                    page(picked("47101/ProdPallet", obj(body, "ProdPallet_Request"), "Pallet_Id", "Wh_Id", "From_Location_Id"), new JsonObject()))));
            case "496101/x_496101_vlookuponhandall_trippack": return tripPackOnhand(obj(body, "VLookupOnhandAllTripPack_Request"));
            case "inventory/livestock": return liveStock(body, false);
            case "inventory/livestock_detail": return liveStock(body, true);
            case "shopinv/listshopinv": return listShopInv(body);
            case "shopinv/validatecntshopinv": return validateBill("ValidateCNTShopInv", body);
            case "shopinv/validatetaxinv": return validateBill("ValidateTaxInv", body);
            case "shopinv/cntshopinv": return cancelBill(obj(body, "CNTShopInv_Request"));
            case "shopinv/copytshopinv": return copyBill(integer(obj(body, "CopyTShopInv_Request").get("Shop_Inv_Id")));
            case "shopinv/savetshoptaxinv": return saveTaxInv(obj(body, "SaveTShopTaxInv_Request"));
            case "shopmaster/custaxinv": return cusTaxInv(body);
            case "shopmaster/getshopinvday": return shopInvDay(body);
            case "analysis/shopinvday": return analysis(obj(body, "Analysis_ShopInvDay_Request"), obj(body, "Filter"));
            case "shopinv/getbillpaymentref2": {
                Integer id = integer(body.get("Shop_Inv_Id"));
                return bill(id) == null ? fail(404, "Bill " + id + " was not found.")
                        : ok(withAlert(json("GetBillPaymentRef2_Response", list(json("Bill_Payment_Ref2", String.format("%013d", id))))));
            }
            case "shopinv/deletebill": {
                Integer id = integer(obj(body, "DeleteBill_Request").get("Shop_Inv_Id"));
                shopInvs.remove(id);
                return ok(withAlert(json("DeleteBill_Response", list(json("Shop_Inv_Id", id)))));
            }
            default:
        }
        if (path.toLowerCase(Locale.ROOT).startsWith("imagemaster/pict/"))
            return picture(integer(new JsonPrimitive(s[s.length - 1].replaceAll("\\D", ""))));
        if (s.length == 2 && s[0].equalsIgnoreCase("LookupMaster")) return lookup(null, null, s[1], body);
        if (s.length >= 2 && s[0].matches("-?\\d+|null")) {
            String m = s[0], op = s[1].toLowerCase(Locale.ROOT);
            JsonObject mod = module(m);
            if (op.equals("cmdgrp1")) return ok(withAlert(obj(mod, "CmdGrp1").deepCopy()));
            if (op.equals("cmdgrp3")) return cmdGrp3(m, mod, body, param);
            if (s.length == 2 && s[1].equalsIgnoreCase(str(obj(mod, "Calc"), "Path"))) return calc(m, obj(mod, "Calc"), body);
            if (s.length == 2 && s[1].equalsIgnoreCase(str(obj(mod, "Keep"), "Path"))) return keep(m, mod, obj(mod, "Keep"), body);
            if (op.equals("command")) return command(m, body);
            if (op.equals("listing")) return listing(m, mod, body);
            if (op.equals("lookup") && s.length == 4) return lookup(m, s[2], s[3], body);
            if ((op.equals("lookup_listing") || op.equals("lookup_filter")) && s.length == 3) return lookup(m, null, s[2], body);
            if (op.startsWith("lookup_") && s.length == 2) return lookup(m, null, s[1].substring(7), body);
            if (op.equals("mshipplacetypopenaddrcol") && s.length == 2) return ok(page(picked(m + "/MShipPlaceTypOpenAddrCol", body, "Ship_Place_Typ_Id"), new JsonObject()));
        }
        if (s.length == 4 && path.toLowerCase(Locale.ROOT).matches("system/pp_tos_ads/[^/]+/(pp_tos|ads)\\.pdf"))
            return pdf(str(company(s[2]), s[3].toLowerCase(Locale.ROOT).startsWith("ads") ? "Ads_Text" : "PP_TOS_Text", ""));
        if (path.toLowerCase(Locale.ROOT).matches("shopinv/receipt/\\d+\\.png")) return receipt(integer(new JsonPrimitive(s[2].replaceAll("\\D", ""))));
        if (path.toLowerCase(Locale.ROOT).matches(".*\\.(png|jpe?g|gif)")) return PNG;
        return fail(404, "stand-in: " + path + " not seeded");
    }

    /** A seeded answer's rows that agree with each plain value the request sends (at its top or in its *_Request object) that they hold too. */
    private static JsonElement sentOnly(JsonElement data, JsonObject body) {
        JsonObject sent = new JsonObject();
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            if (e.getValue().isJsonPrimitive()) sent.add(e.getKey(), e.getValue());
            if (e.getKey().endsWith("_Request") && e.getValue().isJsonObject())
                for (Map.Entry<String, JsonElement> x : e.getValue().getAsJsonObject().entrySet()) if (x.getValue().isJsonPrimitive()) sent.add(x.getKey(), x.getValue());
        }
        if (data.isJsonObject())
            for (Map.Entry<String, JsonElement> e : data.getAsJsonObject().entrySet()) {
                if (!e.getValue().isJsonArray()) continue;
                JsonArray kept = new JsonArray();
                next:
                for (JsonElement r : e.getValue().getAsJsonArray()) {
                    if (r.isJsonObject()) for (Map.Entry<String, JsonElement> x : sent.entrySet())
                        if (r.getAsJsonObject().has(x.getKey()) && cmp(r.getAsJsonObject().get(x.getKey()), x.getValue(), false) != 0) continue next;
                    kept.add(r);
                }
                e.setValue(kept);
            }
        return data;
    }

    // ---- POS: the shop's price list and its bills ------------------------------------------------

    private final TreeMap<Integer, JsonObject> shopInvs = new TreeMap<>(); // Shop_Inv_Id -> {TShopInv, TShopInvProd, Payment, CC, OthPayment}

    /**
     * lookups.ShopProdPrice by product group, or by one barcode: alert -1 found, -3 unknown. A barcode not in that list is
     * answered from the shop's active product held (118101) with it, at its barcode row's price and unit. Paged by the Filter sent.
     */
    private JsonObject shopProdPrice(JsonObject body) {
        String barcode = str(body, "Prod_Barcode");
        Integer grp = integer(body.get("Prod_Grp_Id"));
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(obj(seed, "lookups"), "ShopProdPrice")) {
            JsonObject r = e.getAsJsonObject();
            if (barcode != null ? barcode.equals(str(r, "Prod_Barcode")) : grp == null || grp.equals(integer(r.get("Prod_Grp_Id"))))
                out.add(r.deepCopy());
        }
        JsonObject doc = barcode == null || out.size() > 0 ? null : product(barcode, null), p = doc == null ? null : first(doc, "MProduct");
        if (p != null && !unregistered(doc) && !"N".equals(str(p, "Active_Typ")))
            for (JsonElement e : arr(doc, "MProdBarcode")) {
                JsonObject b = e.getAsJsonObject();
                if (barcode.trim().equalsIgnoreCase(str(b, "Prod_Barcode"))) out.add(json("Xsys_Id", b.get("Xsys_Id"), "Prod_Id", p.get("Prod_Id"), "Prod_Name", p.get("Prod_Name"),
                        "Prod_Barcode", b.get("Prod_Barcode"), "Sale_Price", b.get("Sale_Price"), "Uom_Id", b.get("Uom_Id"), "Uom_Code", b.get("Uom_Code"), "Prod_Grp_Id", p.get("Prod_Grp_Id")));
            }
        JsonObject data = json("ShopProdPriceResponse", page(out.asList(), obj(body, "Filter")));
        data.add("Alert", barcode == null ? new JsonArray() : list(out.size() > 0 ? alert(-1, "I", "", "found") : alert(-3, "W", "", "not found")));
        return ok(data);
    }

    /**
     * Stores the bill as sent (a new id unless it names a stored one); its lines replace the old.
     * A save with no bill head that names a stored bill pays it: the bill stays, with the payments and Cfm_Typ sent.
     */
    private JsonObject saveShopInv(JsonObject body) {
        JsonObject head = first(body, "SaveShopInv_TShopInv");
        JsonObject request = obj(body, "SaveShopInv_Request"), paid = head == null ? shopInvs.get(integer(request.get("Shop_Inv_Id"))) : null;
        if (paid != null) {
            JsonObject h = first(paid, "TShopInv");
            h.add("Cfm_Typ", request.get("Cfm_Typ"));
            payments(paid, body);
            return ok(withAlert(json("SaveShopInv_Response", list(json("Shop_Inv_Id", h.get("Shop_Inv_Id"), "Shop_Inv_No", h.get("Shop_Inv_No"))))));
        }
        head = head == null ? new JsonObject() : head.deepCopy();
        Integer id = integer(head.get("Shop_Inv_Id"));
        if (id == null || id <= 0 || !shopInvs.containsKey(id)) id = nextBillId();
        head.addProperty("Shop_Inv_Id", id);
        if (str(head, "Shop_Inv_No") == null || str(head, "Shop_Inv_No").isEmpty()) head.addProperty("Shop_Inv_No", "INV" + id);
        JsonArray prods = arr(body, "SaveShopInv_TShopInvProd").deepCopy();
        double total = 0;
        for (JsonElement p : prods) {
            JsonObject r = p.getAsJsonObject();
            r.addProperty("Shop_Inv_Id", id);
            for (JsonElement e : arr(obj(seed, "lookups"), "ShopProdPrice"))
                if (str(r, "Prod_Name") == null && str(e.getAsJsonObject(), "Prod_Barcode").equals(str(r, "Prod_Barcode")))
                    r.add("Prod_Name", e.getAsJsonObject().get("Prod_Name"));
            double before = number(r.get("Shop_Inv_Qty"), 0) * number(r.get("Sale_Price"), 0);
            r.addProperty("Shop_Inv_Before_Disc_Amt", before);
            r.addProperty("Shop_Inv_Amt", before - number(r.get("Disc_Amt"), 0));
            total += before - number(r.get("Disc_Amt"), 0);
        }
        head.addProperty("Shop_Inv_Amt", total - number(head.get("Disc_Amt"), 0));
        head.add("Cfm_Typ", obj(body, "SaveShopInv_Request").get("Cfm_Typ"));
        if (str(head, "Shop_Inv_Date") == null) head.addProperty("Shop_Inv_Date", now().substring(0, 19));
        shopInvs.put(id, payments(json("TShopInv", list(head), "TShopInvProd", prods), body));
        return ok(withAlert(json("SaveShopInv_Response", list(json("Shop_Inv_Id", id, "Shop_Inv_No", head.get("Shop_Inv_No"))))));
    }

    /** Puts the payments sent on the bill: cash (Payment, Cash_Amt the amount applied), cards and QR (CC), other payments (OthPayment). */
    private static JsonObject payments(JsonObject doc, JsonObject body) {
        doc.add("Payment", arr(body, "SaveShopInv_TShopInvPayment").deepCopy());
        doc.add("CC", arr(body, "SaveShopInv_TShopInvCC").deepCopy());
        doc.add("OthPayment", arr(body, "SaveShopInv_TShopInvOtherPayment").deepCopy());
        return doc;
    }

    /** The bills held (Cfm_Typ H), for the recall list. */
    private JsonObject queryBill() {
        JsonArray out = new JsonArray();
        for (JsonObject doc : shopInvs.values()) {
            JsonObject h = doc.getAsJsonArray("TShopInv").get(0).getAsJsonObject();
            if ("H".equals(str(h, "Cfm_Typ")))
                out.add(json("Shop_Inv_Id", h.get("Shop_Inv_Id"), "Shop_Inv_No", h.get("Shop_Inv_No"), "Shop_Inv_Date", h.get("Shop_Inv_Date"), "Shop_Inv_Amt", h.get("Shop_Inv_Amt")));
        }
        return ok(withAlert(json("QueryBill_Response", out)));
    }

    private JsonObject queryShopInv(JsonObject body) {
        JsonObject doc = shopInvs.get(integer(obj(body, "QueryShopInv_Request").get("Shop_Inv_Id")));
        return doc == null ? fail(404, "no such bill") : ok(withAlert(json("TShopInv", doc.get("TShopInv").deepCopy(), "TShopInvProd", doc.get("TShopInvProd").deepCopy())));
    }

    /** New bills are numbered from 9001, after the seeded ones. */
    private int nextBillId() { return Math.max(9000, shopInvs.isEmpty() ? 0 : shopInvs.lastKey()) + 1; }

    /** A stored bill's head row, or null. */
    private JsonObject bill(Integer id) { return id == null || !shopInvs.containsKey(id) ? null : first(shopInvs.get(id), "TShopInv"); }

    private static boolean cancelled(JsonObject h) { return str(h, "Cancel") != null && !str(h, "Cancel").isEmpty(); }

    private static String day(String date) { return date.length() > 10 ? date.substring(0, 10) : date; }

    /** The shop's confirmed bills (receipts and tax invoices), newest first: one by id, or those of a date range, by Filter.Search, paged. */
    private JsonObject listShopInv(JsonObject body) {
        JsonObject r = obj(body, "ListShopInv_Request"), f = obj(body, "Filter");
        Integer shop = integer(r.get("Shop_Id")), id = integer(r.get("Shop_Inv_Id"));
        String from = day(str(r, "From_Date", "")), to = day(str(r, "To_Date", ""));
        List<JsonElement> out = new ArrayList<>();
        for (JsonObject doc : shopInvs.descendingMap().values()) {
            JsonObject h = first(doc, "TShopInv");
            String date = day(str(h, "Shop_Inv_Date", ""));
            if ("Y".equals(str(h, "Cfm_Typ")) && (shop == null || shop.equals(integer(h.get("Shop_Id")))) && (id == null || id.equals(integer(h.get("Shop_Inv_Id"))))
                    && (from.isEmpty() || date.compareTo(from) >= 0) && (to.isEmpty() || date.compareTo(to) <= 0) && contains(h, str(f, "Search")))
                out.add(h.deepCopy());
        }
        return ok(withAlert(json("ListShopInv_Response", page(out, f))));
    }

    /** ValidateCNTShopInv, ValidateTaxInv: the bill must be stored and not cancelled. */
    private JsonObject validateBill(String name, JsonObject body) {
        Integer id = integer(obj(body, name + "_Request").get("Shop_Inv_Id"));
        JsonObject h = bill(id);
        if (h == null) return fail(404, "Bill " + id + " was not found.");
        if (cancelled(h)) return refuse("Bill " + str(h, "Shop_Inv_No") + " is cancelled.");
        return ok(withAlert(json(name + "_Response", list(json("Shop_Inv_Id", String.valueOf(id))))));
    }

    /** Marks the bill cancelled with the remark sent; the answer names the bill to print: the cancelled bill. */
    private JsonObject cancelBill(JsonObject r) {
        Integer id = integer(r.get("Shop_Inv_Id"));
        JsonObject h = bill(id);
        if (h == null) return fail(404, "Bill " + id + " was not found.");
        if (cancelled(h)) return refuse("Bill " + str(h, "Shop_Inv_No") + " is already cancelled.");
        h.addProperty("Cancel", "Cancelled");
        h.add("Cancel_Remark", r.get("Remark"));
        h.addProperty("Cancel_Date", now().substring(0, 19));
        return ok(withAlert(json("CNTShopInv_Response", list(json("Shop_Inv_Id", String.valueOf(id))))));
    }

    /** Copies a bill and its lines into a new held bill (new id and number, no cancel or tax invoice), to be recalled and paid again. */
    private JsonObject copyBill(Integer from) {
        if (bill(from) == null) return fail(404, "Bill " + from + " was not found.");
        int id = nextBillId();
        JsonObject doc = shopInvs.get(from).deepCopy(), h = first(doc, "TShopInv");
        for (String k : new String[] {"Cancel", "Cancel_Remark", "Cancel_Date", "Shop_Tax_Inv_Id", "Shop_Tax_Inv_No", "Business_Typ_Idx", "Cus_Bill_Name", "Cus_Bill_Addr", "Cus_Branch_Code", "Tax_No", "Tel"})
            h.remove(k);
        h.addProperty("Shop_Inv_Id", id);
        h.addProperty("Shop_Inv_No", "INV" + id);
        h.addProperty("Shop_Inv_Date", now().substring(0, 19));
        h.addProperty("Cfm_Typ", "H");
        for (JsonElement l : arr(doc, "TShopInvProd")) l.getAsJsonObject().addProperty("Shop_Inv_Id", id);
        shopInvs.put(id, payments(doc, new JsonObject()));
        return ok(withAlert(json("CopyTShopInv_Response", list(json("Shop_Inv_Id", String.valueOf(id))))));
    }

    /** Issues (or edits) a bill's full tax invoice: the customer's details go on the bill; a first one gets the next Shop_Tax_Inv_Id/No. */
    private JsonObject saveTaxInv(JsonObject r) {
        Integer id = integer(r.get("Shop_Inv_Id"));
        JsonObject h = bill(id);
        if (h == null) return fail(404, "Bill " + id + " was not found.");
        if (cancelled(h)) return refuse("Bill " + str(h, "Shop_Inv_No") + " is cancelled.");
        for (String k : new String[] {"Business_Typ_Idx", "Cus_Bill_Name", "Cus_Bill_Addr", "Cus_Branch_Code", "Tax_No", "Tel"}) h.add(k, r.get(k));
        if (integer(h.get("Shop_Tax_Inv_Id")) == null) {
            int tax = 5000;
            for (JsonObject d : shopInvs.values()) {
                Integer t = integer(first(d, "TShopInv").get("Shop_Tax_Inv_Id"));
                if (t != null) tax = Math.max(tax, t);
            }
            h.addProperty("Shop_Tax_Inv_Id", tax + 1);
            h.addProperty("Shop_Tax_Inv_No", "TX-" + (tax + 1));
        }
        return ok(withAlert(json("SaveTShopTaxInv_Response", list(json("Shop_Tax_Inv_Id", h.get("Shop_Tax_Inv_Id").getAsString())))));
    }

    /** The customers of the stored tax invoices (of the shop asked for, 0 = all), newest first, one row each, by Filter.Search, paged. */
    private JsonObject cusTaxInv(JsonObject body) {
        Integer shop = integer(obj(body, "CusTaxInv_Request").get("Shop_Id"));
        JsonObject f = obj(body, "Filter");
        Map<String, JsonElement> out = new LinkedHashMap<>();
        for (JsonObject doc : shopInvs.descendingMap().values()) {
            JsonObject h = first(doc, "TShopInv"), c = json("Cus_Bill_Name", h.get("Cus_Bill_Name"), "Cus_Bill_Addr", h.get("Cus_Bill_Addr"), "Cus_Bill_Tax_No", h.get("Tax_No"),
                    "Cus_Branch_Code", h.get("Cus_Branch_Code"), "Tel", h.get("Tel"), "Business_Typ_Idx", h.get("Business_Typ_Idx"));
            if (integer(h.get("Shop_Tax_Inv_Id")) != null && (shop == null || shop == 0 || shop.equals(integer(h.get("Shop_Id")))) && contains(c, str(f, "Search")))
                out.putIfAbsent(str(h, "Tax_No") + "/" + str(h, "Cus_Branch_Code") + "/" + str(h, "Cus_Bill_Name"), c);
        }
        return ok(withAlert(json("CusTaxInv_Response", page(new ArrayList<>(out.values()), f))));
    }

    /**
     * ShopMaster/getShopInvDay: the shop's day today, made from its confirmed bills of today (sums of the bills not cancelled, their lines by
     * product, their cash, their card and QR payments by pay type, their other payments by type, named as the shop's payment
     * methods are; cancelled ones counted) and kept as a document of module 314101, so that its CmdGrp3 answers it.
     */
    private JsonObject shopInvDay(JsonObject body) {
        Integer shop = integer(body.get("Shop_Id"));
        String today = now().substring(0, 10);
        Integer id = null;
        for (Map.Entry<Integer, JsonObject> d : store("314101").entrySet()) {
            JsonObject h = first(d.getValue(), "TShopInvDay");
            if (h != null && !"Y".equals(str(h, "Cfm_Typ")) && cmp(h.get("Shop_Id"), body.get("Shop_Id"), false) == 0 && today.equals(day(str(h, "Shop_Inv_Day_Date", "")))) id = d.getKey();
        }
        final int dayId = id == null ? ++seq : id;
        JsonObject head = json("Shop_Inv_Day_Id", dayId, "Shop_Inv_Day_No", "DAY-" + dayId, "Shop_Inv_Day_Date", today + "T00:00:00", "Cfm_Typ", "N", "Shop_Id", shop, "Pos_Shift_Id", body.get("Pos_Shift_Id"));
        for (JsonElement s : arr(obj(obj(seed, "paths"), "ShopMaster/getShopMaster"), "ShopMaster_Response"))
            if (shop != null && shop.equals(integer(s.getAsJsonObject().get("Shop_Id")))) head.add("Shop_Name", s.getAsJsonObject().get("Shop_Name"));
        Map<Integer, JsonObject> prods = new LinkedHashMap<>(), cards = new LinkedHashMap<>(), others = new LinkedHashMap<>();
        double amt = 0, disc = 0, cash = 0;
        int count = 0, cancelled = 0;
        for (JsonObject doc : shopInvs.values()) {
            JsonObject h = first(doc, "TShopInv");
            if (!"Y".equals(str(h, "Cfm_Typ")) || shop == null || !shop.equals(integer(h.get("Shop_Id"))) || !today.equals(day(str(h, "Shop_Inv_Date", "")))) continue;
            if (cancelled(h)) { cancelled++; continue; }
            count++;
            amt += number(h.get("Shop_Inv_Amt"), 0);
            disc += number(h.get("Disc_Amt"), 0);
            for (JsonElement p : arr(doc, "Payment")) cash += number(p.getAsJsonObject().get("Cash_Amt"), 0);
            for (JsonElement e : arr(doc, "CC")) {
                JsonObject p = e.getAsJsonObject(), row = cards.computeIfAbsent(integer(p.get("Pay_Typ_Idx")), k -> json("Shop_Inv_Day_Id", dayId, "Shop_Inv_Day_CC_Item", cards.size() + 1,
                        "Pay_Typ_Idx", k, "Pay_Typ_Idx_XShow", payName("ShopPayment/getQueryCCPayment", "QueryCCPayment_Response", "Pay_Typ", k), "Qr_Typ_Idx", p.get("Qr_Typ_Idx")));
                row.addProperty("CC_Amt", number(row.get("CC_Amt"), 0) + number(p.get("CC_Amt"), 0));
            }
            for (JsonElement e : arr(doc, "OthPayment")) {
                JsonObject p = e.getAsJsonObject(), row = others.computeIfAbsent(integer(p.get("Oth_Payment_Typ_Id")), k -> json("Shop_Inv_Day_Id", dayId, "Item_No", others.size() + 1,
                        "Oth_Payment_Typ_Id", k, "Oth_Payment_Typ_Id_XShow", payName("ShopPayment/getQueryOthPaymentTyp", "QueryOthPaymentTyp_Response", "Oth_Payment_Typ", k)));
                row.addProperty("Pay_Amt", number(row.get("Pay_Amt"), 0) + number(p.get("Pay_Amt"), 0));
            }
            for (JsonElement e : arr(doc, "TShopInvProd")) {
                JsonObject l = e.getAsJsonObject();
                JsonObject p = product(l);
                JsonObject row = prods.computeIfAbsent(integer(p.get("Prod_Id")), k -> json("Shop_Inv_Day_Id", dayId, "Shop_Inv_Day_Item", prods.size() + 1, "Prod_Id", k, "Prod_Name", p.get("Prod_Name"), "Uom_Id", l.get("Uom_Id")));
                row.addProperty("Shop_Inv_Day_Qty", number(row.get("Shop_Inv_Day_Qty"), 0) + number(l.get("Shop_Inv_Qty"), 0));
                row.addProperty("Shop_Inv_Day_Amt", number(row.get("Shop_Inv_Day_Amt"), 0) + number(l.get("Shop_Inv_Amt"), 0));
                disc += number(l.get("Disc_Amt"), 0);
            }
        }
        head.addProperty("Shop_Inv_Day_Amt", amt);
        head.addProperty("Sum_Disc_Amt", disc);
        head.addProperty("Cash_Amt", cash);
        head.addProperty("Shop_Inv_Count", count);
        head.addProperty("Shop_Cn_Count", cancelled);
        store("314101").put(dayId, json("TShopInvDay", list(head), "TShopInvDayProd", list(prods.values().toArray(new JsonElement[0])), "TShopInvDayOthDisc", new JsonArray(),
                "TShopInvDayCC", list(cards.values().toArray(new JsonElement[0])), "TShopInvDayOthPayment", list(others.values().toArray(new JsonElement[0]))));
        return ok(withAlert(json("ShopInvDay_Response", list(json("Shop_Inv_Day_Id", dayId)))));
    }

    /** The name (<typ>_Name) of the seeded payment method (paths[path][response]) whose <typ>_Idx or <typ>_Id is the one given. */
    private String payName(String path, String response, String typ, Integer id) {
        for (JsonElement e : arr(obj(obj(seed, "paths"), path), response)) {
            JsonObject m = e.getAsJsonObject();
            if (id != null && (id.equals(integer(m.get(typ + "_Idx"))) || id.equals(integer(m.get(typ + "_Id"))))) return str(m, typ + "_Name");
        }
        return null;
    }

    /**
     * Sales analysis: the lines of the stored confirmed, not cancelled bills from From_Date to To_Date, of the products asked for,
     * summed by RptTypId (1 product type, 2 group, 3 brand, 4 product; 11-14 year, month, week, day), by Filter.Search,
     * sorted by OrderByMobileRpt (OrderById 1 name, 2 amount, 3 qty; OrderByTyp 1 descending), paged; plus the totals.
     * A line's group, brand, type and Unit_Cost are its product's lookups.ShopProdPrice row.
     */
    private JsonObject analysis(JsonObject r, JsonObject f) {
        int typ = integer(r.get("RptTypId")) == null ? 4 : integer(r.get("RptTypId"));
        String from = day(str(r, "From_Date", "")), to = day(str(r, "To_Date", "")), by = typ == 1 ? "Prod_Typ" : typ == 2 ? "Prod_Grp" : typ == 3 ? "Brand" : "Prod";
        TreeMap<String, JsonObject> rows = new TreeMap<>();
        Set<Integer> bills = new HashSet<>();
        double amt = 0, qty = 0, cost = 0;
        for (JsonObject doc : shopInvs.values()) {
            JsonObject h = first(doc, "TShopInv");
            String date = str(h, "Shop_Inv_Date", "");
            if (!"Y".equals(str(h, "Cfm_Typ")) || cancelled(h) || date.length() < 10 || !from.isEmpty() && day(date).compareTo(from) < 0 || !to.isEmpty() && day(date).compareTo(to) > 0) continue;
            for (JsonElement e : arr(doc, "TShopInvProd")) {
                JsonObject l = e.getAsJsonObject(), p = product(l);
                if (!among(r, "Prod_Typ_Id", p) || !among(r, "Prod_Grp_Id", p) || !among(r, "Brand_Id", p) || !among(r, "Prod_Id", p)) continue;
                java.time.LocalDate d = java.time.LocalDate.parse(date.substring(0, 10));
                d = typ == 11 ? d.withDayOfYear(1) : typ == 12 ? d.withDayOfMonth(1) : typ == 13 ? d.with(java.time.DayOfWeek.MONDAY) : d;
                String key = typ > 10 ? d.toString() : String.valueOf(p.get(by + "_Id"));
                if (!rows.containsKey(key)) rows.put(key, typ > 10
                        ? json("Id", null, "Name", d.format(DateTimeFormatter.ofPattern(typ == 11 ? "yyyy" : typ == 12 ? "MM/yyyy" : "dd/MM/yyyy")), "Date", d + "T00:00:00")
                        : json("Id", p.get(by + "_Id"), "Name", p.get(by + "_Name"), "Date", null));
                JsonObject row = rows.get(key);
                double a = number(l.get("Shop_Inv_Amt"), 0), q = number(l.get("Shop_Inv_Qty"), 0), c = q * number(p.get("Unit_Cost"), 0);
                row.addProperty("Amt", number(row.get("Amt"), 0) + a);
                row.addProperty("Qty", number(row.get("Qty"), 0) + q);
                row.addProperty("Cost_Amt", number(row.get("Cost_Amt"), 0) + c);
                row.addProperty("Profit_Amt", number(row.get("Profit_Amt"), 0) + a - c);
                amt += a;
                qty += q;
                cost += c;
                bills.add(integer(h.get("Shop_Inv_Id")));
            }
        }
        Comparator<JsonObject> order = (a, b) -> 0;
        for (JsonElement o : arr(r, "OrderByMobileRpt")) {
            Integer k = integer(o.getAsJsonObject().get("OrderById"));
            if (k == null || k < 1 || k > 3) continue;
            String key = new String[] {"Name", "Amt", "Qty"}[k - 1];
            Comparator<JsonObject> c = (a, b) -> cmp(a.get(key), b.get(key), false);
            order = order.thenComparing(Integer.valueOf(1).equals(integer(o.getAsJsonObject().get("OrderByTyp"))) ? c.reversed() : c);
        }
        List<JsonObject> sorted = new ArrayList<>(rows.values());
        sorted.sort(order);
        List<JsonElement> out = new ArrayList<>();
        for (JsonObject row : sorted) if (contains(row, str(f, "Search"))) out.add(row);
        return ok(withAlert(json("Analysis_ShopInvDay_Response", page(out, f), "Analysis_ShopInvDaySum_Response",
                list(json("Sum_Amt", amt, "Sum_Qty", qty, "Count_Qty", bills.size(), "Sum_Cost_Amt", cost, "Sum_Profit_Amt", amt - cost)))));
    }

    /** A bill line's product: its lookups.ShopProdPrice row (by Prod_Id, else barcode), else the held product (118101) with its barcode, or the line itself. */
    private JsonObject product(JsonObject line) {
        Integer id = integer(line.get("Prod_Id"));
        for (JsonElement e : arr(obj(seed, "lookups"), "ShopProdPrice")) {
            JsonObject p = e.getAsJsonObject();
            if (id != null ? id.equals(integer(p.get("Prod_Id"))) : str(line, "Prod_Barcode") != null && str(line, "Prod_Barcode").equals(str(p, "Prod_Barcode"))) return p;
        }
        JsonObject held = first(product(str(line, "Prod_Barcode"), null), "MProduct");
        return held != null ? held : line;
    }

    /** True when the request's list under key is empty or holds the product's value. */
    private static boolean among(JsonObject request, String key, JsonObject product) {
        JsonArray want = arr(request, key);
        boolean in = want.size() == 0;
        for (JsonElement x : want) in |= !isNull(product.get(key)) && cmp(x, product.get(key), false) == 0;
        return in;
    }

    // ---- stock look-ups: a reference's lines on hand, a count's lines, a pallet, a trip plan, the stock balance -------------------

    /**
     * The rows of lookups[key] whose fields match the request's: each of on is "Request_Key=Row_Key" (or one name for both); a request
     * value that is null or missing asks nothing, a list asks for one of its values (none for an empty list), any other value for itself.
     */
    private List<JsonElement> picked(String key, JsonObject request, String... on) {
        List<JsonElement> out = new ArrayList<>();
        next:
        for (JsonElement e : arr(obj(seed, "lookups"), key)) {
            for (String k : on) {
                JsonElement want = request.get(k.replaceFirst("=.*", "")), have = e.getAsJsonObject().get(k.replaceFirst(".*=", ""));
                if (!isNull(want) && (want.isJsonArray() ? !listed(want.getAsJsonArray(), have) : cmp(have, want, false) != 0)) continue next;
            }
            out.add(e.deepCopy());
        }
        return out;
    }

    private static JsonArray values(List<JsonElement> rows, String key) {
        JsonArray out = new JsonArray();
        for (JsonElement e : rows) out.add(e.getAsJsonObject().get(key));
        return out;
    }

    /** The lines still on hand of the reference documents sent (none without one) and the barcodes of their products. */
    private JsonObject onhandAll(JsonObject r) {
        List<JsonElement> lines = picked("VLookup/VLookupOnhandAll", json("Track_Ref_Id", arr(r, "Track_Ord_Ref_Id")), "Track_Ref_Id");
        List<JsonElement> barcodes = picked("VLookup/VLookupOnhandAll_Barcode", json("Prod_Id", values(lines, "Prod_Id")), "Prod_Id");
        return ok(withAlert(json("VLookupOnhandAll_Barcode_Response", page(barcodes, new JsonObject()), "VLookupOnhandAll_Response", page(lines, new JsonObject()))));
    }

    /** The trip plan numbered Trip_Plan_No of the issuing department, with what its customers and the whole trip ask; Data null (the app's not found) for none. */
    private JsonObject tripPackOnhand(JsonObject r) {
        List<JsonElement> plans = picked("496101/VLookupOnhandAllTripPack", r, "Trip_Plan_No", "Isu_Dep_Id");
        if (plans.isEmpty() || isNull(r.get("Trip_Plan_No"))) return ok(JsonNull.INSTANCE);
        JsonObject ids = json("Trip_Plan_Id", values(plans, "Trip_Plan_Id")), data = json("VLookupOnhandAllTripPack_Response", page(plans, new JsonObject()));
        for (String k : new String[] {"PackTyp", "ByTrip"})
            data.add("VLookupOnhandAllTripPack" + k + "_Response", page(picked("496101/VLookupOnhandAllTripPack" + k, ids, "Trip_Plan_Id"), new JsonObject()));
        return ok(withAlert(data));
    }

    /**
     * The stock balance from lookups Inventory/LiveStock (a product's unit in a warehouse's location) of the product, unit, groups, brands and
     * warehouses asked, Filter.Barcode and Filter.Search on the product: summed per product and unit, or for the detail as the tree
     * product > warehouse > location; paged. Basket_Disp_Typ_Idx is not looked at.
     */
    private JsonObject liveStock(JsonObject body, boolean detail) {
        JsonObject f = obj(body, "Filter"), q = obj(body, "LiveStock_Request").deepCopy();
        q.add("Prod_Barcode", f.get("Barcode"));
        JsonArray out = new JsonArray();
        for (JsonElement e : picked("Inventory/LiveStock", q, "Prod_Id", "Uom_Id", "Prod_Grp_Id", "Brand_Id", "Wh_Id", "Prod_Barcode")) {
            JsonObject r = e.getAsJsonObject();
            if (!contains(json("Prod_Code", r.get("Prod_Code"), "Prod_Name", r.get("Prod_Name"), "Prod_Barcode", r.get("Prod_Barcode")), str(f, "Search"))) continue;
            if (!detail) {
                node(out, json("Prod_Id", r.get("Prod_Id"), "Prod_Name", r.get("Prod_Name"), "Uom_Id", r.get("Uom_Id"), "Uom_Code", r.get("Uom_Code"), "Bal_Stk_Qty", 0.0), r, "Bal_Stk_Qty", "Prod_Id", "Uom_Id");
                continue;
            }
            JsonObject l1 = node(out, level(r, "Prod_Name", 2), r, "Qty", "Name", "Uom_Code");
            JsonObject l2 = node(arr(l1, "LiveStock_Output_Level2_Response"), level(r, "Wh_Name", 3), r, "Qty", "Name");
            node(arr(l2, "LiveStock_Output_Level3_Response"), level(r, "Location_Name", 4), r, "Qty", "Name").addProperty("Type", 0);
        }
        return ok(withAlert(json(detail ? "LiveStock_Output_Level1_Response" : "LiveStock_Prod_Response", page(out.asList(), f))));
    }

    private static JsonObject level(JsonObject row, String name, int child) {
        return json("Name", row.get(name), "Qty", 0.0, "Uom_Code", row.get("Uom_Code"), "LiveStock_Output_Level" + child + "_Response", new JsonArray());
    }

    /** The element of list with n's keys (n, added, when none), its qty raised by the row's Bal_Stk_Qty. */
    private static JsonObject node(JsonArray list, JsonObject n, JsonObject row, String qty, String... keys) {
        JsonObject at = n;
        for (JsonElement e : list) {
            boolean same = true;
            for (String k : keys) same &= Objects.equals(e.getAsJsonObject().get(k), n.get(k));
            if (same) at = e.getAsJsonObject();
        }
        if (at == n) list.add(n);
        at.addProperty(qty, number(at.get(qty), 0) + number(row.get("Bal_Stk_Qty"), 0));
        return at;
    }

    // ---- trips' shipment packs, the trip plan checker, the payment QR ------------------------------

    /** The seed's packs (lookups 402101/VLookupShipProdPack, VLookupShipPackTypProd) of the shipments whose Ship_Id is listed. */
    private JsonObject shipPacks(JsonArray ships) {
        JsonObject out = new JsonObject();
        for (String k : new String[] {"VLookupShipProdPack", "VLookupShipPackTypProd"}) {
            JsonArray rows = new JsonArray();
            for (JsonElement e : rows("402101", null, k)) if (listed(ships, e.getAsJsonObject().get("Ship_Id"))) rows.add(e.deepCopy());
            out.add(k + "_Response", rows);
        }
        return out;
    }

    private static boolean listed(JsonArray list, JsonElement v) {
        for (JsonElement x : list) if (!isNull(x) && cmp(x, v, false) == 0) return true;
        return false;
    }

    /**
     * Takes the shipments (DelTTripShip_Request), products (DelTTripShipProdPack_Request) or pack types (DelTTripShipPackTyp_Request)
     * named off the trip sent; with a shipment go the products and pack types no shipment left on the trip holds. Answers the trip
     * (its other fields from the stored trip), the stored rows taken off (by Xsys_Id) and the packs of the shipments left.
     */
    private JsonObject delTripShipProdPack(JsonObject body) {
        JsonObject trip = obj(body, "TTrip").deepCopy(), data = new JsonObject();
        JsonArray gone = arr(obj(body, "DelTTripShip_Request"), "Ship_Id"), ships = new JsonArray(), kept = new JsonArray();
        for (JsonElement e : arr(trip, "TTripShip"))
            if (!listed(gone, e.getAsJsonObject().get("Ship_Id"))) { kept.add(e); ships.add(e.getAsJsonObject().get("Ship_Id")); }
        trip.add("TTripShip", kept);
        JsonArray left = arr(shipPacks(ships), "VLookupShipProdPack_Response");
        for (String[] t : new String[][] {{"TTripProdPack", "Prod_Id", "DelTTripShipProdPack_Request"}, {"TTripPackTyp", "Pack_Typ_Id", "DelTTripShipPackTyp_Request"}}) {
            JsonArray rows = new JsonArray(), del = new JsonArray(), named = arr(obj(body, t[2]), t[1]);
            for (JsonElement e : arr(trip, t[0])) {
                JsonObject r = e.getAsJsonObject();
                boolean held = false;
                for (JsonElement p : left) held |= !isNull(r.get(t[1])) && cmp(p.getAsJsonObject().get(t[1]), r.get(t[1]), false) == 0;
                if (!listed(named, r.get(t[1])) && (gone.size() == 0 || held)) rows.add(r);
                else if (!isNull(r.get("Xsys_Id"))) del.add(json("Xsys_Id", r.get("Xsys_Id")));
            }
            trip.add(t[0], rows);
            data.add(t[0] + "_Delete", del);
        }
        Integer id = integer(trip.get("Trip_Id"));
        JsonObject head = id == null || !store("402101").containsKey(id) ? null : first(store("402101").get(id), "TTrip");
        if (head != null) for (Map.Entry<String, JsonElement> e : head.entrySet())
            if (!trip.has(e.getKey()) && !e.getKey().equals("TTrip")) trip.add(e.getKey(), e.getValue().deepCopy());
        data.add("TTrip", trip);
        data.add("VLookupShipProdPack_Response", left);
        return ok(withAlert(data));
    }

    /** The seeded rows (lookups 490101/TripPlanChecker) of the trip plan whose number is sent; none for another. */
    private JsonObject tripPlanChecker(JsonObject r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : rows("490101", null, "TripPlanChecker"))
            if (str(r, "Trip_Plan_No", "").trim().equalsIgnoreCase(str(e.getAsJsonObject(), "Trip_Plan_No"))) out.add(e.deepCopy());
        return ok(withAlert(json("TripPlanChecker_Response", out)));
    }

    /**
     * The Thai QR (EMV merchant-presented) text of a bill payment: 00 "01", 01 "12" (dynamic), 30 the biller template (AID, biller id,
     * ref1, ref2), 53 "764" (baht), 54 the amount, 58 "TH", 63 the CRC-16/CCITT-FALSE of all before it. A blank biller id is lookups
     * GenQr/Biller_Id's; blank references are the number (letters and digits) and id of the stored document the Param header names.
     */
    private JsonObject generateQr(JsonObject body, JsonObject param) {
        String m = str(param, "Obj_Id"), biller = str(body, "billerId", ""), ref1 = str(body, "reference1", ""), ref2 = str(body, "reference2", "");
        Integer id = integer(param.get("Point_Id"));
        JsonObject mod = obj(obj(seed, "modules"), String.valueOf(m));
        JsonObject row = m == null || id == null || !store(m).containsKey(id) ? null : first(store(m).get(id), str(mod, "Root"));
        JsonArray billers = rows("GenQr", null, "Biller_Id");
        if (biller.isEmpty() && billers.size() > 0) biller = str(billers.get(0).getAsJsonObject(), "Biller_Id", "");
        if (ref1.isEmpty() && row != null) ref1 = str(row, str(mod, "NoKey", prefix(str(mod, "Root")) + "_No"), "").replaceAll("[^A-Za-z0-9]", "").toUpperCase(Locale.ROOT);
        if (ref2.isEmpty() && row != null) ref2 = String.valueOf(id);
        double amount = number(body.get("amount"), 0);
        String qr = tlv("00", "01") + tlv("01", "12") + tlv("30", tlv("00", "A000000677010112") + tlv("01", biller) + tlv("02", ref1) + tlv("03", ref2))
                + tlv("53", "764") + (amount > 0 ? tlv("54", String.format(Locale.ROOT, "%.2f", amount)) : "") + tlv("58", "TH") + "6304";
        int crc = 0xFFFF;
        for (byte b : qr.getBytes(StandardCharsets.UTF_8)) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) crc = (crc & 0x8000) != 0 ? (crc << 1 ^ 0x1021) & 0xFFFF : crc << 1 & 0xFFFF;
        }
        return ok(withAlert(json("GenerateQr", json("qr_code", qr + String.format("%04X", crc), "billerId", biller,
                "reference1", ref1, "reference2", ref2, "reference3", str(body, "reference3", "")))));
    }

    /** One EMV field: tag, two-digit length, value; none for a blank value. */
    private static String tlv(String tag, String value) { return value.isEmpty() ? "" : tag + String.format("%02d", value.length()) + value; }

    /** The company's active printers (module 383101's MDest rows) and, for a stored bill, its receipt image to print. */
    private JsonObject getPrinter(JsonObject request) {
        JsonArray printers = new JsonArray();
        for (JsonObject doc : store("383101").values()) {
            JsonObject d = first(doc, "MDest");
            if (d != null && !"N".equals(str(d, "Active_Typ")))
                printers.add(json("Connect_Dest_Typ_Idx", d.get("Connect_Dest_Typ_Idx"), "Dest_Id", d.get("Dest_Id"),
                        "Dest_Name", d.get("Dest_Name"), "IP_Address", d.get("IP_Address"), "Mac_Address", d.get("Mac_Address")));
        }
        JsonArray data = new JsonArray();
        Integer id = integer(request.get("Shop_Inv_Id"));
        if (id != null && shopInvs.containsKey(id))
            data.add(json("Printer", printers.size() > 0 ? printers.get(0) : JsonNull.INSTANCE, "Url", "ShopInv/Receipt/" + id + ".png"));
        return ok(withAlert(json("Printer_Response", printers, "Printer_Data_Response", data)));
    }

    /** A stored bill's receipt as a 384-dot printer takes it: one dark bar a line, as long as its share of the largest line. */
    private Object receipt(Integer id) {
        JsonObject doc = shopInvs.get(id);
        if (doc == null) return fail(404, "no such bill");
        JsonArray lines = arr(doc, "TShopInvProd");
        double most = 0;
        for (JsonElement l : lines) most = Math.max(most, Math.abs(number(l.getAsJsonObject().get("Shop_Inv_Amt"), 0)));
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(384, 16 + 16 * lines.size(), java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < img.getHeight(); y++)
            for (int x = 0; x < img.getWidth(); x++) {
                int i = (y - 8) / 16, w = i < 0 || i >= lines.size() || (y - 8) % 16 >= 8 || most == 0 ? 0
                        : (int) (368 * Math.abs(number(lines.get(i).getAsJsonObject().get("Shop_Inv_Amt"), 0)) / most);
                img.setRGB(x, y, y >= 8 && x >= 8 && x < 8 + w ? 0x000000 : 0xFFFFFF);
            }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    // ---- products held (module 118101): look-ups by barcode and by name --------------------------

    /**
     * Copies of the products module 118101 holds, the newest per barcode. One with Register_Flag "N" is the central
     * list's, not yet registered by the shop, and gives way to the shop's own with its barcode; the shop's own with no
     * Prod_Central_Flag is central ("Y") when a central or central-flagged product had that barcode.
     */
    private Collection<JsonObject> products() {
        Map<String, JsonObject> out = new LinkedHashMap<>();
        Set<String> central = new HashSet<>();
        for (Map.Entry<Integer, JsonObject> e : store("118101").entrySet()) {
            JsonObject doc = e.getValue(), p = first(doc, "MProduct");
            String code = str(first(doc, "MProdBarcode"), "Prod_Barcode"), key = code == null ? "#" + e.getKey() : code.toLowerCase(Locale.ROOT);
            if (p == null) continue;
            if (unregistered(doc) || "Y".equals(str(p, "Prod_Central_Flag"))) central.add(key);
            if (!out.containsKey(key) || !unregistered(doc) || unregistered(out.get(key))) out.put(key, doc.deepCopy());
        }
        for (Map.Entry<String, JsonObject> e : out.entrySet()) {
            JsonObject p = first(e.getValue(), "MProduct");
            if (!unregistered(e.getValue()) && str(p, "Prod_Central_Flag") == null && central.contains(e.getKey())) p.addProperty("Prod_Central_Flag", "Y");
        }
        return out.values();
    }

    private static boolean unregistered(JsonObject doc) { return "N".equals(str(first(doc, "MProduct"), "Register_Flag")); }

    /** The held product with the barcode (on any of its MProdBarcode rows) or the barcode id sent, or null. */
    private JsonObject product(String code, Integer id) {
        for (JsonObject doc : products()) {
            if (id != null && id.equals(integer(first(doc, "MProduct").get("Prod_Barcode_Id")))) return doc;
            for (JsonElement b : arr(doc, "MProdBarcode"))
                if (code != null && code.trim().equalsIgnoreCase(str(b.getAsJsonObject(), "Prod_Barcode"))) return doc;
        }
        return null;
    }

    /** The product's rows with alert -1 (central, not yet registered) or -2 (registered); unknown: alert -3 and 118101's Template. */
    private JsonObject prodBarcode(JsonObject body) {
        JsonObject doc = product(str(body, "Prod_Barcode"), integer(body.get("Prod_Barcode_Id")));
        if (doc != null) {
            doc.add("Alert", list(unregistered(doc) ? alert(-1, "I", "200", "A central product, not yet registered") : alert(-2, "I", "200", "The product is registered")));
            return ok(doc);
        }
        JsonObject data = obj(module("118101"), "Template").deepCopy(), a = alert(-3, "W", "404", "No product has this barcode");
        a.addProperty("Alert_Title", "Product");
        data.add("Alert", list(a));
        return ok(data);
    }

    /** The shop's (registered) product with the barcode; none: empty tables. */
    private JsonObject shopProdBarcode(JsonObject body) {
        JsonObject doc = product(str(body, "Prod_Barcode"), null);
        boolean found = doc != null && !unregistered(doc);
        return ok(withAlert(json("MProduct", found ? doc.get("MProduct") : new JsonArray(), "MProdBarcode", found ? doc.get("MProdBarcode") : new JsonArray())));
    }

    /**
     * Products whose name holds the text sent (or whose barcode it is), of the groups, brands and types sent, paged.
     * ProductMaster: Register_Flag of each ("N" central, not yet registered), only those of the Register_Flag sent;
     * in shop (304101): the registered ones, Use_Flag "Y" when in the check-stock group sent.
     */
    private JsonObject prodName(JsonObject body, boolean inShop) {
        String text = str(body, "Prod_Name", str(obj(body, "Filter"), "Search", "")).trim(), flag = str(body, "Register_Flag");
        Integer group = integer(body.get("Prod_Chk_Stk_Typ_Id"));
        List<JsonElement> out = new ArrayList<>();
        next:
        for (JsonObject doc : products()) {
            JsonObject p = first(doc, "MProduct"), b = first(doc, "MProdBarcode");
            String registered = unregistered(doc) ? "N" : "Y";
            if (inShop && registered.equals("N") || flag != null && !flag.equals(registered)) continue;
            if (!str(p, "Prod_Name", "").toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT)) && !text.equalsIgnoreCase(str(b, "Prod_Barcode"))) continue;
            for (String k : new String[] {"Prod_Grp_Id", "Brand_Id", "Prod_Typ_Id"})
                if (arr(body, k).size() > 0 && !arr(body, k).contains(isNull(p.get(k)) ? JsonNull.INSTANCE : p.get(k))) continue next;
            JsonObject r = json("Prod_Barcode_Id", p.get("Prod_Barcode_Id"), "Prod_Class_Id", p.get("Prod_Class_Id"), "Prod_Grp_Pict", p.get("Prod_Grp_Pict"),
                    "Prod_Id", p.get("Prod_Id"), "Prod_Name", p.get("Prod_Name"), "Uom_Id", b == null ? null : b.get("Uom_Id"), "Uom_Code", b == null ? null : b.get("Uom_Code"));
            if (inShop) r.addProperty("Use_Flag", group != null && group.equals(integer(p.get("Prod_Chk_Stk_Typ_Id"))) ? "Y" : "N");
            else r.addProperty("Register_Flag", registered);
            out.add(r);
        }
        return ok(page(out, obj(body, "Filter")));
    }

    // ---- coupons (29101), notifications ---------------------------------------------------------

    /**
     * X_29101_GetCoupon sends no fields: the coupons (lookups 29101/CouponDisc, 29101/CouponDiscProd) of the channel the
     * Ch_Name header names that are valid today (Start_Date to Expire_Date; the person and shop are only in the encrypted Global).
     */
    private JsonObject coupons(String chName) {
        JsonObject data = new JsonObject(), valid = json("Ch_Name", company(chName).get("Ch_Name"), "To_Start_Date", now(), "From_Expire_Date", now());
        for (String k : new String[] {"CouponDisc", "CouponDiscProd"}) {
            JsonArray out = new JsonArray();
            for (JsonElement e : rows("29101", null, k)) if (matches(e.getAsJsonObject(), valid)) out.add(e.deepCopy());
            data.add(k + "_Response", out);
        }
        return ok(withAlert(data));
    }

    /** Notification/getTNoti: the rows of lookups Notification/TNoti with the Onhand_Flag sent (its only field; none sent: all). */
    private JsonObject notifications(JsonObject r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : rows("Notification", null, "TNoti")) if (matches(e.getAsJsonObject(), r)) out.add(e.deepCopy());
        return ok(withAlert(json("TNoti_Response", out)));
    }

    // ---- the person's rights, the shop's product properties, new lots, the company's details ---------

    /** Authen/PersonObj: the objects the person's saved rights (105101 PersonObjSave) turn off, which the menus hide. */
    private JsonObject personObj(JsonObject body) {
        JsonArray out = new JsonArray();
        for (JsonElement e : personObjs.getOrDefault(integer(obj(body, "PersonObj_Request").get("Person_Id")), new JsonArray()))
            if (!"Y".equals(str(e.getAsJsonObject(), "Active_Typ"))) out.add(json("Obj_Id", e.getAsJsonObject().get("Obj_Id")));
        return ok(withAlert(json("PersonObj_Response", out)));
    }

    /** The shop's product properties (seed modules.118101.MMBProdProperty): a product barcode's check-stock group and place in it. */
    private JsonArray properties() {
        JsonObject mod = module("118101");
        if (!mod.has("MMBProdProperty")) mod.add("MMBProdProperty", new JsonArray());
        return mod.getAsJsonArray("MMBProdProperty");
    }

    /** Get: the rows of the group, product groups, brands and types sent, holding Filter.Search, by sequence, paged. */
    private JsonObject getProperties(JsonObject body) {
        Integer group = integer(body.get("Prod_Chk_Stk_Typ_Id"));
        List<JsonElement> out = new ArrayList<>();
        next:
        for (JsonElement e : properties()) {
            JsonObject r = e.getAsJsonObject(), p = first(product(null, integer(r.get("Prod_Barcode_Id"))), "MProduct");
            if (group != null && !group.equals(integer(r.get("Prod_Chk_Stk_Typ_Id"))) || !contains(r, str(obj(body, "Filter"), "Search"))) continue;
            for (String k : new String[] {"Prod_Grp_Id", "Brand_Id", "Prod_Typ_Id"})
                if (arr(body, k).size() > 0 && (p == null || !arr(body, k).contains(p.get(k)))) continue next;
            out.add(r.deepCopy());
        }
        out.sort((a, b) -> cmp(a.getAsJsonObject().get("Prod_Chk_Stk_Typ_Seq_No"), b.getAsJsonObject().get("Prod_Chk_Stk_Typ_Seq_No"), false));
        return ok(withAlert(json("MMBProdProperty_Response", page(out, obj(body, "Filter")))));
    }

    /**
     * Ins and Upd: each row sent becomes its product barcode's only row (last in its group without a sequence), named from
     * the stored product (118101), its unit and the group (304101); the product takes the group.
     */
    private JsonObject putProperties(JsonObject body) {
        for (JsonElement e : arr(body, "MMBProdProperty_Request")) {
            JsonObject r = e.getAsJsonObject().deepCopy();
            Integer id = integer(r.get("Prod_Barcode_Id")), group = integer(r.get("Prod_Chk_Stk_Typ_Id"));
            JsonObject doc = id == null ? null : store("118101").get(id), p = first(doc, "MProduct"), b = first(doc, "MProdBarcode");
            JsonObject g = first(group == null ? null : store("304101").get(group), "MProdChkStkTyp");
            dropProperties(id, null);
            int n = 0;
            for (JsonElement o : properties()) if (group != null && group.equals(integer(o.getAsJsonObject().get("Prod_Chk_Stk_Typ_Id")))) n++;
            if (isNull(r.get("Prod_Chk_Stk_Typ_Seq_No"))) r.addProperty("Prod_Chk_Stk_Typ_Seq_No", n + 1.0);
            for (String k : new String[] {"Prod_Code", "Prod_Name", "Prod_Grp_Pict"}) r.add(k, p == null ? null : p.get(k));
            r.add("Prod_Barcode", b == null ? null : b.get("Prod_Barcode"));
            for (String k : new String[] {"Prod_Chk_Stk_Typ_Code", "Prod_Chk_Stk_Typ_Name"}) r.add(k, g == null ? null : g.get(k));
            r.add("Prod_Chk_Stk_Typ_Name_CN", r.get("Prod_Chk_Stk_Typ_Name"));
            for (JsonElement u : rows(null, null, "Uom_Id")) if (cmp(u.getAsJsonObject().get("Uom_Id"), r.get("Uom_Id"), false) == 0) r.add("Uom_Code", u.getAsJsonObject().get("Uom_Code"));
            if (p != null) for (String k : new String[] {"Prod_Chk_Stk_Typ_Id", "Prod_Chk_Stk_Typ_Name_CN", "Prod_Chk_Stk_Typ_Seq_No"}) p.add(k, r.get(k));
            properties().add(r);
        }
        return ok(withAlert(new JsonObject()));
    }

    /** Del: the product barcode's rows (of the group, when sent); the product leaves the group. */
    private JsonObject delProperties(JsonObject body) {
        Integer id = integer(body.get("Prod_Barcode_Id")), group = integer(body.get("Prod_Chk_Stk_Typ_Id"));
        dropProperties(id, group);
        JsonObject p = first(id == null ? null : store("118101").get(id), "MProduct");
        if (p != null && (group == null || group.equals(integer(p.get("Prod_Chk_Stk_Typ_Id"))))) p.add("Prod_Chk_Stk_Typ_Id", JsonNull.INSTANCE);
        return ok(withAlert(new JsonObject()));
    }

    private void dropProperties(Integer id, Integer group) {
        for (Iterator<JsonElement> i = properties().iterator(); i.hasNext(); ) {
            JsonObject r = i.next().getAsJsonObject();
            if (Objects.equals(id, integer(r.get("Prod_Barcode_Id"))) && (group == null || group.equals(integer(r.get("Prod_Chk_Stk_Typ_Id"))))) i.remove();
        }
    }

    /** 118101/X_118101_UpdMProdBarcode: the stored products' row of the barcode sent takes its Active_Typ, the product it as Use_Shop_Flag. */
    private JsonObject updProdBarcode(JsonObject body) {
        String code = str(body, "Prod_Barcode");
        for (JsonObject doc : store("118101").values())
            for (JsonElement b : arr(doc, "MProdBarcode"))
                if (code != null && code.equalsIgnoreCase(str(b.getAsJsonObject(), "Prod_Barcode"))) {
                    b.getAsJsonObject().add("Active_Typ", body.get("Active_Typ"));
                    if (first(doc, "MProduct") != null) first(doc, "MProduct").add("Use_Shop_Flag", body.get("Active_Typ"));
                }
        return ok(withAlert(json("Prod_Barcode", code)));
    }

    /** ProductMaster/CreateProdLot: a lot (Create_Qty of them when not Single_Lot) of the product sent, new id, the code sent or LOT-<id>, added to lookups.Prod_Lot_Id. */
    private JsonObject createProdLot(JsonObject body) {
        JsonObject lookups = obj(seed, "lookups"), lot = null;
        if (!lookups.has("Prod_Lot_Id")) lookups.add("Prod_Lot_Id", new JsonArray());
        Integer qty = integer(body.get("Create_Qty"));
        String code = str(body, "Prod_Lot_Code", "").trim();
        for (int i = 0; i < ("N".equals(str(body, "Single_Lot")) && qty != null ? qty : 1); i++) {
            int id = ++seq;
            lot = json("Prod_Lot_Id", id, "Prod_Lot_Code", code.isEmpty() || i > 0 ? "LOT-" + id : code, "Prod_Id", body.get("Prod_Id"), "Ref_Sup_Lot_Code", body.get("Ref_Sup_Lot_Code"),
                    "Mfg_Date", body.get("Mfg_Date"), "Expire_Date", body.get("Expire_Date"), "Warranty_Date", body.get("Warranty_Date"));
            lookups.getAsJsonArray("Prod_Lot_Id").add(lot);
        }
        return lot == null ? refuse("No lot was created.") : ok(withAlert(json("Prod_Lot_Id", lot.get("Prod_Lot_Id"), "Prod_Lot_Code", lot.get("Prod_Lot_Code"))));
    }

    /** Company/UpdateCompany: the fields sent go into the channel's GetShopResponse_Response row, which Company/getCompany answers. */
    private JsonObject updateCompany(JsonObject body, String chName) {
        JsonObject row = first(company(chName), "GetShopResponse_Response");
        String[] keys = {"Addr", "Addr", "BusinessTypIdx", "Business_Typ_Idx", "ComName", "Com_Name", "PresentVatRptFlag", "Present_Vat_Rpt_Flag",
            "TaxNo", "Tax_No", "Tel", "Tel", "VatInclFlag", "Vat_Incl_Flag"};
        for (int i = 0; row != null && i < keys.length; i += 2) if (body.has(keys[i])) row.add(keys[i + 1], body.get(keys[i]));
        return ok(withAlert(json("UpdateShop_Response", list(json("Com_Id", 1)))));
    }

    // ---- login path ------------------------------------------------------------------------------

    private JsonObject projActivate(JsonObject body) {
        String code = str(body, "Proj_CustCom_Code", "").trim();
        for (JsonElement c : arr(seed, "companies")) {
            JsonObject co = c.getAsJsonObject();
            if (code.equalsIgnoreCase(str(co, "Proj_CustCom_Code")))
                return ok(withAlert(json("ProjActivate", list(json("Ch_Name", co.get("Ch_Name"),
                        "Proj_Customize_Id", co.get("Proj_Customize_Id"), "Register_Idx", co.get("Register_Idx"))))));
        }
        return refuse("The corporate code " + code + " is not registered.");
    }

    private JsonObject login(JsonObject body) {
        String name = firstStr(body, "Login_Name", "Username", "UserName", "User_Name", "Usr_Name");
        String code = firstStr(body, "Proj_CustCom_Code", "Corporate_Code", "CorporateCode");
        JsonObject u = user(name);
        if (u == null || !passwordOk(u, str(body, "Password"))
                || code != null && !code.isEmpty() && u.has("Proj_CustCom_Code") && !code.equalsIgnoreCase(str(u, "Proj_CustCom_Code")))
            return refuse("The user name or password is wrong.");
        JsonObject d = new JsonObject();
        for (String k : new String[] {"License", "Company", "Department", "Level"}) d.add(k, arr(u, k).deepCopy());
        d.add("Session", list(json("Session_Id", ++seq)));
        d.add("Alert", "Y".equals(str(u, "Must_Set_Password"))
                ? list(alert(1392, "I", "201", "Please set a new password.")) : new JsonArray());
        return ok(d);
    }

    /** A null password is let through: on a plain JVM the app cannot TripleDES-encrypt it. */
    private static boolean passwordOk(JsonObject u, String sent) {
        String pw = str(u, "Password");
        return sent == null || sent.equals(pw) || sent.equals(tripleDes(pw));
    }

    /** The app's own encryption: DESede/ECB/PKCS7 (= PKCS5 for 8-byte blocks), key MD5("<SECRET_KEY>"). */
    private static String tripleDes(String text) {
        try {
            byte[] k = MessageDigest.getInstance("MD5").digest("<SECRET_KEY>".getBytes(StandardCharsets.UTF_8));
            byte[] key = Arrays.copyOf(k, 24);
            System.arraycopy(k, 0, key, 16, 8);
            Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"));
            return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return null;
        }
    }

    private JsonObject registerDevice(JsonObject body) {
        String mac = String.valueOf(firstStr(body, "Mac_Address", "MacAddress"));
        if (!devices.containsKey(mac)) devices.put(mac, ++seq);
        return ok(withAlert(json("Device", list(json("Device_Id", devices.get(mac))))));
    }

    private JsonObject xmSysTyp(JsonObject body) {
        String grp = str(obj(body, "XmSystyp_Request"), "Sys_Typ_Grp_Name");
        JsonArray out = new JsonArray();
        for (JsonElement r : arr(seed, "sysTypes"))
            if (grp == null || grp.equalsIgnoreCase(str(r.getAsJsonObject(), "Sys_Typ_Grp_Name"))) out.add(r.deepCopy());
        return ok(withAlert(json("XmSystyp_Response", out)));
    }

    private JsonObject forgetPassword(JsonObject body) {
        JsonObject u = user(str(body, "Login_Name"));
        if (u == null) return refuse("No user has that name.");
        String otp = String.format("%06d", ++seq % 1000000), name = str(u, "Login_Name");
        otps.put(name.toLowerCase(Locale.ROOT), otp);
        return ok(withAlert(json("ForgetPassword", list(json("Login_Name", name, "Ref_OTP", "REF" + seq, "OTP", otp)))));
    }

    private JsonObject setPassword(JsonObject body) {
        JsonObject u = user(str(body, "Login_Name"));
        String otp = u == null ? null : otps.get(str(u, "Login_Name").toLowerCase(Locale.ROOT));
        if (otp == null || !otp.equals(str(body, "OTP"))) return refuse("The OTP is wrong.");
        otps.remove(str(u, "Login_Name").toLowerCase(Locale.ROOT));
        if (str(body, "Password") != null) u.add("Password", body.get("Password"));
        u.addProperty("Must_Set_Password", "N");
        JsonObject lic = first(u, "License");
        return ok(json("SetPassword_Response", list(json("Usr_Id", lic == null ? null : lic.get("Usr_Id"),
                "Usr_Role_Idx", lic == null ? null : lic.get("Usr_Role_Idx"))),
                "Alert", list(alert(-1, "I", "200", "Your password has been set."))));
    }

    private JsonObject forgetUq(JsonObject body) {
        JsonObject u = user(str(body, "Login_Name"));
        if (u == null) return refuse("No user has that e-mail or phone number.");
        return ok(withAlert(json("ForgetUQ", list(json("Login_Name", u.get("Login_Name"), "Proj_CustCom_Code", u.get("Proj_CustCom_Code"))))));
    }

    private final Map<String, String> otpRefs = new HashMap<>(); // Ref_OTP -> the Login_Name of a change of password

    /** Register/ChangePasswordOTP: the company's user whose password is the old one sent gets an OTP, as a forgotten password does. */
    private JsonObject changePasswordOtp(JsonObject body) {
        String code = str(body, "Proj_CustCom_Code"), old = str(body, "Old_Password");
        for (JsonElement e : arr(seed, "users")) {
            JsonObject u = e.getAsJsonObject();
            if (old == null || !passwordOk(u, old) || code != null && u.has("Proj_CustCom_Code") && !code.equalsIgnoreCase(str(u, "Proj_CustCom_Code"))) continue;
            JsonObject sent = forgetPassword(json("Login_Name", u.get("Login_Name"))).getAsJsonObject("Data").getAsJsonArray("ForgetPassword").get(0).getAsJsonObject();
            otpRefs.put(str(sent, "Ref_OTP"), str(u, "Login_Name"));
            return ok(withAlert(json("ChangePasswordOTP", list(sent))));
        }
        return refuse("The old password is wrong.");
    }

    /** Register/ChangePassword: the user the Ref_OTP was sent to, with the old password and that OTP, gets the new password. */
    private JsonObject changePassword(JsonObject body) {
        JsonObject u = user(otpRefs.get(str(body, "Ref_OTP")));
        if (u == null || str(body, "Old_Password") == null || !passwordOk(u, str(body, "Old_Password"))) return refuse("The old password is wrong.");
        return setPassword(json("Login_Name", u.get("Login_Name"), "OTP", body.get("OTP"), "Password", body.get("New_Password")));
    }

    private final Map<Integer, JsonObject> registers = new HashMap<>(); // Register_Id -> the registration sent, with its OTP

    /**
     * Register/UsrRegister: a name that is taken is refused; Validate_Flag "Y" only checks it. Otherwise the registration is kept
     * (a new Register_Id unless it names one) and gets an OTP as a forgotten password does; Register_Idx is the channel's.
     */
    private JsonObject usrRegister(JsonObject body, String chName) {
        String name = str(body, "Login_Name");
        if (name == null || name.trim().isEmpty() || user(name) != null) return refuse("The name " + name + " is already registered.");
        JsonObject co = company(chName), r = body.deepCopy();
        r.add("Register_Idx", co.get("Register_Idx"));
        r.add("Proj_CustCom_Code", co.get("Proj_CustCom_Code"));
        if ("Y".equals(str(body, "Validate_Flag"))) return ok(withAlert(json("UsrRegister", list(r))));
        Integer id = integer(body.get("Register_Id"));
        if (id == null || !registers.containsKey(id)) id = ++seq;
        r.addProperty("Register_Id", id);
        registers.put(id, r);
        resendOtp(json("Register_Id", id));
        return ok(json("UsrRegister", list(r.deepCopy()), "Alert", list(alert(-1, "I", "200", "Your registration " + id
                + ("1".equals(str(r, "Register_Idx")) ? " is kept: enter the OTP sent to you." : " is kept and waits for approval.")))));
    }

    /** Register/ResendOTP: a new OTP for the registration named (the forgotten-password rule); the old one no longer checks. */
    private JsonObject resendOtp(JsonObject body) {
        JsonObject r = registers.get(integer(body.get("Register_Id")));
        if (r == null) return fail(404, "Registration " + body.get("Register_Id") + " was not found.");
        String otp = String.format("%06d", ++seq % 1000000);
        r.addProperty("Ref_OTP", "REF" + seq);
        r.addProperty("OTP", otp);
        return ok(withAlert(json("ResendOTP", list(json("Register_Id", r.get("Register_Id"), "Login_Name", r.get("Login_Name"), "Ref_OTP", r.get("Ref_OTP"), "OTP", otp)))));
    }

    /**
     * Register/BlueFlag_UsrActivate: with the registration's latest Ref_OTP and OTP, its user is stored (the channel's company, with its rows that company's users have)
     * and may log in; its person (105101) is stored with the name, mobile and e-mail sent, in its first department and with a row for each.
     */
    private JsonObject usrActivate(JsonObject body, String chName) {
        JsonObject r = registers.get(integer(body.get("Register_Id")));
        if (r == null || !Objects.equals(str(r, "Ref_OTP"), str(body, "Ref_OTP")) || !Objects.equals(str(r, "OTP"), str(body, "OTP"))) return refuse("The OTP is wrong.");
        registers.remove(integer(body.get("Register_Id")));
        JsonObject co = company(chName), shop = first(co, "GetShopResponse_Response");
        int id = ++seq;
        JsonArray deps = companyRows(co, shop, "Department", "Dep_Id"), depPersons = new JsonArray();
        for (JsonElement d : deps) depPersons.add(json("Com_Id", d.getAsJsonObject().get("Com_Id"), "Dep_Id", d.getAsJsonObject().get("Dep_Id")));
        JsonObject dep = deps.size() > 0 ? deps.get(0).getAsJsonObject() : new JsonObject();
        command("105101", json("MPerson", list(json("Person_Id", id, "Person_Firstname", r.get("Login_Name"), "Person_Name", r.get("Login_Name"), "Com_Id", dep.get("Com_Id"),
                "Dep_Id", dep.get("Dep_Id"), "Email", r.get("Email"), "Mobile", r.get("Mobile"), "Active_Typ", "Y")), "MDepPerson", depPersons));
        arr(seed, "users").add(json("Login_Name", r.get("Login_Name"), "Password", r.get("Password"), "Email", r.get("Email"), "Proj_CustCom_Code", co.get("Proj_CustCom_Code"),
                "Must_Set_Password", "N", "License", list(json("Usr_Id", id, "Usr_Name", r.get("Login_Name"), "Usr_Role_Idx", 1, "Com_Name", shop == null ? null : shop.get("Com_Name"), "Person_Id", id)),
                "Company", companyRows(co, shop, "Company", "Com_Id"), "Department", deps, "Level", companyRows(co, shop, "Level", "Level_Id")));
        return ok(json("BlueFlag_UsrActivate", list(json("Ch_Name", co.get("Ch_Name"), "Proj_CustCom_Code", co.get("Proj_CustCom_Code"), "Proj_CustCom_Name", shop == null ? null : shop.get("Com_Name"),
                "Login_Name", r.get("Login_Name"), "Password", r.get("Password"), "Email", r.get("Email"), "Mobile", r.get("Mobile"), "Usr_Name", r.get("Login_Name"))),
                "Alert", list(alert(-1, "I", "200", "Your account is ready: log in as " + str(r, "Login_Name") + "."))));
    }

    /** The rows under key (Company, Department, Level) that the channel company's users have for its company (the shop's Com_Name), each id once. */
    private JsonArray companyRows(JsonObject co, JsonObject shop, String key, String idKey) {
        JsonArray out = new JsonArray();
        Set<String> ids = new HashSet<>();
        for (JsonElement e : arr(seed, "users")) {
            JsonObject u = e.getAsJsonObject();
            if (shop == null || !Objects.equals(str(u, "Proj_CustCom_Code"), str(co, "Proj_CustCom_Code"))) continue;
            Set<String> coms = new HashSet<>();
            for (JsonElement c : arr(u, "Company")) if (Objects.equals(str(c.getAsJsonObject(), "Com_Name"), str(shop, "Com_Name"))) coms.add(str(c.getAsJsonObject(), "Com_Id"));
            for (JsonElement r : arr(u, key)) if (coms.contains(str(r.getAsJsonObject(), "Com_Id")) && ids.add(str(r.getAsJsonObject(), idKey))) out.add(r.deepCopy());
        }
        return out;
    }

    private JsonObject user(String name) {
        for (JsonElement e : arr(seed, "users")) {
            JsonObject u = e.getAsJsonObject();
            if (name != null && (name.trim().equalsIgnoreCase(str(u, "Login_Name")) || name.trim().equalsIgnoreCase(str(u, "Email")))) return u;
        }
        return null;
    }

    private JsonObject company(String chName) {
        JsonArray all = arr(seed, "companies");
        for (JsonElement c : all) if (chName != null && chName.equalsIgnoreCase(str(c.getAsJsonObject(), "Ch_Name"))) return c.getAsJsonObject();
        return all.size() > 0 ? all.get(0).getAsJsonObject() : new JsonObject();
    }

    // ---- documents: {m}/CmdGrp3, {m}/Command, {m}/Listing -----------------------------------------

    private JsonObject cmdGrp3(String m, JsonObject mod, JsonObject body, JsonObject param) {
        Integer id = integer(param.get("Point_Id"));
        if (id == null) id = integer(body.get("Point_Id"));
        JsonObject data;
        if (id == null || id <= 0) data = nowFilled(obj(mod, "Template").deepCopy()).getAsJsonObject();
        else if (store(m).containsKey(id)) data = nested(m, mod, store(m).get(id).deepCopy());
        else return fail(404, "Document " + id + " was not found.");
        Integer viewMode = integer(body.get("View_Mode"));
        data.addProperty("View_Mode", viewMode == null ? 1 : viewMode);
        JsonArray cs = new JsonArray();
        if (viewMode == null || viewMode == 1) {
            JsonObject sent = first(body, "ControlSession");
            cs.add(json("CS_Xsys_Id", sent != null && integer(sent.get("CS_Xsys_Id")) != null ? sent.get("CS_Xsys_Id") : ++seq));
        }
        data.add("ControlSession", cs);
        for (Map.Entry<String, JsonElement> e : obj(mod, "CmdGrp1").entrySet())
            if (!data.has(e.getKey())) data.add(e.getKey(), e.getValue().deepCopy());
        return ok(withAlert(data));
    }

    /**
     * A module's "Keep" rule (seed: Path, Answer): the document sent is stored as Command stores it,
     * then answered as CmdGrp3 answers that stored document, under the key Answer (e.g. "CmdGrp3").
     */
    private JsonObject keep(String m, JsonObject mod, JsonObject k, JsonObject body) {
        JsonObject stored = command(m, body);
        JsonObject data = stored.get("Data") != null && stored.get("Data").isJsonObject() ? stored.getAsJsonObject("Data") : null;
        String root = str(mod, "Root");
        JsonObject row = data == null || root == null ? null : first(data, root);
        if (row == null) return stored;
        String idKey = str(mod, "IdKey", prefix(root) + "_Id");
        JsonObject g = cmdGrp3(m, mod, json("View_Mode", 1, "ControlSession", body.has("ControlSession") && body.get("ControlSession").isJsonArray() ? body.get("ControlSession") : new JsonArray()),
                json("Point_Id", row.get(idKey)));
        JsonObject doc = g.getAsJsonObject("Data");
        doc.remove("Alert");
        return ok(withAlert(json(str(k, "Answer"), doc)));
    }

    /**
     * With the module's "Nested": true, a stored document's root row as one object holding its child tables (named after the root);
     * a table that was sent nested in a child row goes back into the rows of that table sharing its *_Item keys.
     */
    private JsonObject nested(String m, JsonObject mod, JsonObject doc) {
        String root = str(mod, "Root");
        JsonObject row = first(doc, root);
        if (!"true".equals(str(mod, "Nested")) || row == null) return doc;
        for (Map.Entry<String, JsonElement> e : doc.entrySet()) {
            String up = parents.get(m + "/" + e.getKey());
            if (e.getKey().equals(root)) continue;
            if (up == null || up.equals(root)) { if (root.equals(up) || e.getKey().startsWith(root)) row.add(e.getKey(), e.getValue()); continue; }
            for (JsonElement p : arr(doc, up)) {
                JsonArray mine = new JsonArray();
                next:
                for (JsonElement c : arr(doc, e.getKey())) {
                    for (String k : p.getAsJsonObject().keySet())
                        if (k.endsWith("_Item") && cmp(p.getAsJsonObject().get(k), c.getAsJsonObject().get(k), false) != 0) continue next;
                    mine.add(c);
                }
                p.getAsJsonObject().add(e.getKey(), mine);
            }
        }
        return json(root, row);
    }

    /**
     * A module's "Calc" rule (seed: Path, Doc, Root, Lines, Scan, Barcode, ScanQty, Qty, Price, DiscPct,
     * Disc, Amt, ReturnFlag, Same, Gross, Sums, Promos): the document sent under Doc comes back with the scanned
     * barcode's lookup row added to its lines (or its qty counted onto the line that is the Same), each
     * line's amount = qty x price less DiscPct %, returned lines (ReturnFlag "Y") negative, and the
     * root's Gross and Sums, less the promotions it names. An unknown barcode is refused.
     */
    private JsonObject calc(String m, JsonObject c, JsonObject body) {
        JsonObject doc = obj(body, str(c, "Doc")).deepCopy(), root = obj(doc, str(c, "Root"));
        String lines = str(c, "Lines"), bk = str(c, "Barcode"), qk = str(c, "Qty"), rf = str(c, "ReturnFlag");
        JsonArray rows = arr(root, lines);
        doc.add(str(c, "Root"), root);
        root.add(lines, rows);
        JsonObject scan = obj(body, str(c, "Scan"));
        String code = str(scan, bk);
        if (code != null && !code.trim().isEmpty()) {
            JsonObject hit = null;
            for (JsonElement e : rows(m, lines, bk))
                if (code.trim().equalsIgnoreCase(str(e.getAsJsonObject(), bk))) hit = e.getAsJsonObject().deepCopy();
            if (hit == null) return refuse("The barcode " + code + " was not found.");
            hit.addProperty(rf, "N");
            JsonObject line = null;
            next:
            for (JsonElement e : rows) {
                for (JsonElement k : arr(c, "Same"))
                    if (cmp(e.getAsJsonObject().get(k.getAsString()), hit.get(k.getAsString()), false) != 0) continue next;
                line = e.getAsJsonObject();
                break;
            }
            double q = number(scan.get(str(c, "ScanQty")), 1);
            if (line == null) { hit.addProperty(qk, q); rows.add(hit); }
            else line.addProperty(qk, Math.abs(number(line.get(qk), 0)) + q);
        }
        double gross = 0;
        Map<String, Double> sums = new LinkedHashMap<>();
        for (JsonElement e : rows) {
            JsonObject l = e.getAsJsonObject();
            double q = Math.abs(number(l.get(qk), 0)) * ("Y".equals(str(l, rf)) ? -1 : 1), g = q * number(l.get(str(c, "Price")), 0);
            double d = g * number(l.get(str(c, "DiscPct")), 0) / 100;
            l.addProperty(qk, q);
            for (JsonElement k : arr(c, "Disc")) l.addProperty(k.getAsString(), d);
            l.addProperty(str(c, "Amt"), g - d);
            gross += g;
            for (Map.Entry<String, JsonElement> t : obj(c, "Sums").entrySet())
                sums.merge(t.getKey(), number(l.get(t.getValue().getAsString()), 0), Double::sum);
        }
        root.addProperty(str(c, "Gross"), gross);
        promos(m, c, root, sums);
        for (Map.Entry<String, Double> t : sums.entrySet()) root.addProperty(t.getKey(), t.getValue());
        return ok(withAlert(json(str(c, "Doc"), doc)));
    }

    /**
     * The Calc rule's "Promos" (e.g. the sale's promotion, then its on-top one): each that the root names
     * takes its lookup row's DiscPct % off the net left (the Sums of Amt), added to the Sums of Disc.
     */
    private void promos(String m, JsonObject c, JsonObject root, Map<String, Double> sums) {
        for (JsonElement k : arr(c, "Promos")) {
            JsonElement id = root.get(k.getAsString());
            if (isNull(id)) continue;
            for (JsonElement e : rows(m, str(c, "Root"), k.getAsString())) {
                if (cmp(e.getAsJsonObject().get(k.getAsString()), id, false) != 0) continue;
                double pct = number(e.getAsJsonObject().get(str(c, "DiscPct")), 0);
                for (Map.Entry<String, JsonElement> t : obj(c, "Sums").entrySet()) {
                    if (!t.getValue().getAsString().equals(str(c, "Amt")) || !sums.containsKey(t.getKey())) continue;
                    double net = sums.get(t.getKey()), d = Math.round(net * pct) / 100.0;
                    sums.put(t.getKey(), Math.round((net - d) * 100) / 100.0);
                    for (Map.Entry<String, JsonElement> x : obj(c, "Sums").entrySet())
                        for (JsonElement y : arr(c, "Disc"))
                            if (y.getAsString().equals(x.getValue().getAsString()) && sums.containsKey(x.getKey())) sums.put(x.getKey(), Math.round((sums.get(x.getKey()) + d) * 100) / 100.0);
                }
                break;
            }
        }
    }

    private static double number(JsonElement e, double otherwise) {
        try {
            return isNull(e) ? otherwise : e.getAsDouble();
        } catch (RuntimeException ex) {
            return otherwise;
        }
    }

    /**
     * Stores the root table's rows as sent: a new id and number when they are blank (or "TEMP"),
     * nested tables flattened (children get the root id, their parent's *_Item keys, a new Xsys_Id
     * and the next *_Item number), rows merged by Xsys_Id (sent with none: by the table's own id), and each "<Table>_Delete" list applied.
     */
    private JsonObject command(String m, JsonObject body) {
        JsonObject mod = module(m);
        String root = str(mod, "Root");
        if (root == null)
            for (Map.Entry<String, JsonElement> e : body.entrySet())
                if (isTable(e.getKey(), e.getValue())) { root = e.getKey(); mod.addProperty("Root", root); break; }
        if (root == null || !isTable(root, body.get(root))) return fail(400, "stand-in: no " + root + " table in the request");
        String pre = prefix(root), idKey = str(mod, "IdKey", pre + "_Id"), noKey = str(mod, "NoKey", pre + "_No"), ownId = str(mod, "OwnId");
        JsonArray out = new JsonArray();
        for (JsonElement re : body.getAsJsonArray(root)) {
            JsonObject row = re.getAsJsonObject();
            Integer id = integer(row.get(idKey));
            if (id == null || id <= 0) id = ++seq; else seq = Math.max(seq, id);
            JsonObject doc = store(m).get(id);
            if (doc == null) store(m).put(id, doc = new JsonObject());
            JsonObject old = first(doc, root);
            if (ownId != null && isNull(row.get(ownId))) row.add(ownId, old != null && !isNull(old.get(ownId)) ? old.get(ownId) : new JsonPrimitive(++seq));
            if (isNull(row.get("C_Date"))) row.add("C_Date", old != null && !isNull(old.get("C_Date")) ? old.get("C_Date") : new JsonPrimitive(now()));
            row.addProperty("L_Date", now());
            if ("Y".equals(str(row, "Cfm_Typ")) && isNull(row.get("Cfm_Date"))) row.addProperty("Cfm_Date", now());
            String no = str(row, noKey);
            if (row.has(noKey) && (no == null || no.trim().isEmpty() || no.equalsIgnoreCase("TEMP"))) {
                no = old == null ? null : str(old, noKey);
                row.addProperty(noKey, no != null && !no.trim().isEmpty() && !no.equalsIgnoreCase("TEMP") ? no
                        : str(mod, "NoPrefix", pre.replace("_", "").toUpperCase(Locale.ROOT)) + String.format("-%05d", id));
            }
            for (Map.Entry<String, JsonElement> e : body.entrySet())
                if (e.getKey().endsWith("_Delete") && e.getValue().isJsonArray())
                    delete(doc, e.getKey().substring(0, e.getKey().length() - 7), e.getValue().getAsJsonArray());
            if ("Y".equals(str(row, "Copy_Btn")) && obj(mod, "Copy_Btn").has("Table")) copyLines(mod, obj(mod, "Copy_Btn"), row, doc);
            Map<String, List<JsonObject>> rows = new LinkedHashMap<>();
            flatten(m, root, row, null, idKey, id, doc, rows);
            for (Map.Entry<String, JsonElement> e : body.entrySet()) // child tables sent beside the root
                if (!e.getKey().equals(root) && isTable(e.getKey(), e.getValue()))
                    for (JsonElement c : e.getValue().getAsJsonArray()) flatten(m, e.getKey(), c.getAsJsonObject(), row, idKey, id, doc, rows);
            for (Map.Entry<String, List<JsonObject>> t : rows.entrySet()) {
                if (!doc.has(t.getKey())) doc.add(t.getKey(), new JsonArray());
                JsonArray table = doc.getAsJsonArray(t.getKey());
                for (JsonObject r : t.getValue()) {
                    JsonObject hit = t.getKey().equals(root) ? first(doc, root) : null;
                    for (JsonElement o : table)
                        if (hit == null && !isNull(r.get("Xsys_Id")) && cmp(o.getAsJsonObject().get("Xsys_Id"), r.get("Xsys_Id"), false) == 0) hit = o.getAsJsonObject();
                    String own = prefix(t.getKey()) + "_Id"; // a row sent with no Xsys_Id: by the table's own id
                    for (JsonElement o : table)
                        if (hit == null && minted.contains(r) && !isNull(r.get(own)) && cmp(o.getAsJsonObject().get(own), r.get(own), false) == 0) {
                            hit = o.getAsJsonObject();
                            r.remove("Xsys_Id");
                        }
                    if (hit == null) table.add(r);
                    else for (Map.Entry<String, JsonElement> f : r.entrySet()) hit.add(f.getKey(), f.getValue());
                }
            }
            out.add(json(idKey, id, noKey, row.get(noKey)));
        }
        minted.clear();
        return ok(withAlert(json(root, out)));
    }

    private final Set<JsonObject> minted = Collections.newSetFromMap(new IdentityHashMap<>()); // rows that came with no Xsys_Id

    private void flatten(String m, String table, JsonObject row, JsonObject parent, String idKey, int id,
                         JsonObject doc, Map<String, List<JsonObject>> rows) {
        Map<String, JsonArray> kids = new LinkedHashMap<>();
        for (String k : new ArrayList<>(row.keySet())) if (isTable(k, row.get(k))) kids.put(k, row.remove(k).getAsJsonArray());
        row.addProperty(idKey, id);
        if (parent != null) for (String k : parent.keySet()) if ((k.endsWith("_Item") || k.equals(str(module(m), "OwnId"))) && isNull(row.get(k))) row.add(k, parent.get(k));
        if (!rows.containsKey(table)) rows.put(table, new ArrayList<>());
        for (String k : new ArrayList<>(row.keySet()))
            if (k.endsWith("_Item") && isNull(row.get(k))) {
                int max = 0;
                List<JsonElement> seen = new ArrayList<>(rows.get(table));
                for (JsonElement r : arr(doc, table)) seen.add(r);
                for (JsonElement r : seen) { Integer v = integer(r.getAsJsonObject().get(k)); if (v != null) max = Math.max(max, v); }
                row.addProperty(k, max + 1);
            }
        if ((parent != null || row.has("Xsys_Id")) && isNull(row.get("Xsys_Id"))) {
            row.addProperty("Xsys_Id", ++seq);
            minted.add(row);
        }
        row.addProperty(table, table);
        fill(m, table, row, parent);
        enrich(m, table, row);
        rows.get(table).add(row);
        for (String k : kids.keySet()) parents.put(m + "/" + k, table);
        for (Map.Entry<String, JsonArray> e : kids.entrySet())
            for (JsonElement c : e.getValue()) flatten(m, e.getKey(), c.getAsJsonObject(), row, idKey, id, doc, rows);
    }

    /**
     * A module's "Copy_Btn" rule (seed: Table, Rows, On, Copy): a root row sent with Copy_Btn "Y" gets its Table lines afresh, one per
     * lookups[Rows] line of the reference document it names (On, as picked matches), each the Template's line with the Copy fields.
     */
    private void copyLines(JsonObject mod, JsonObject c, JsonObject row, JsonObject doc) {
        String table = str(c, "Table");
        delete(doc, table, arr(doc, table));
        JsonArray lines = new JsonArray();
        for (JsonElement e : picked(str(c, "Rows"), row, str(c, "On"))) {
            JsonObject line = first(obj(mod, "Template"), table).deepCopy();
            for (JsonElement f : arr(c, "Copy")) line.add(f.getAsString().replaceFirst("=.*", ""), e.getAsJsonObject().get(f.getAsString().replaceFirst(".*=", "")));
            lines.add(line);
        }
        row.add(table, lines);
    }

    /** Removes rows by Xsys_Id, and with each the rows of its child tables that share its *_Item keys. */
    private static void delete(JsonObject doc, String table, JsonArray list) {
        Set<Integer> ids = new HashSet<>();
        for (JsonElement e : list) if (e.isJsonObject()) ids.add(integer(e.getAsJsonObject().get("Xsys_Id")));
        JsonArray rows = arr(doc, table);
        for (int i = rows.size() - 1; i >= 0; i--) {
            JsonObject gone = rows.get(i).getAsJsonObject();
            if (!ids.contains(integer(gone.get("Xsys_Id")))) continue;
            rows.remove(i);
            for (Map.Entry<String, JsonElement> t : doc.entrySet()) {
                if (!t.getKey().startsWith(table) || t.getKey().equals(table)) continue;
                JsonArray kids = t.getValue().getAsJsonArray();
                for (int j = kids.size() - 1; j >= 0; j--) {
                    boolean same = false, differs = false;
                    for (String k : gone.keySet())
                        if (k.endsWith("_Item") && !isNull(gone.get(k)) && !isNull(kids.get(j).getAsJsonObject().get(k))) {
                            if (cmp(gone.get(k), kids.get(j).getAsJsonObject().get(k), false) == 0) same = true; else differs = true;
                        }
                    if (same && !differs) kids.remove(j);
                }
            }
        }
    }

    /**
     * A module's "Fill" rules (seed: a list of Table, Rows, On, Copy): a row of Table sent without them gets the Copy fields ("Row_Key=Lookup_Key"
     * or one name) of the lookups[Rows] row that matches it, and its parent, on each of On (as picked matches a request), e.g. a count
     * line's product and document quantity from the reference document's line with its barcodes, the count's warehouse name from its barcode.
     */
    private void fill(String m, String table, JsonObject row, JsonObject parent) {
        for (JsonElement f : arr(module(m), "Fill")) fill(f.getAsJsonObject(), table, row, parent);
    }

    private void fill(JsonObject f, String table, JsonObject row, JsonObject parent) {
        JsonObject ask = row.deepCopy();
        if (!table.equals(str(f, "Table"))) return;
        if (parent != null) for (String k : parent.keySet()) if (isNull(ask.get(k)) && parent.get(k).isJsonPrimitive()) ask.add(k, parent.get(k));
        List<String> on = new ArrayList<>();
        for (JsonElement k : arr(f, "On")) on.add(k.getAsString());
        List<JsonElement> hits = picked(str(f, "Rows"), ask, on.toArray(new String[0]));
        if (hits.isEmpty()) return;
        for (JsonElement c : arr(f, "Copy")) {
            String k = c.getAsString().replaceFirst("=.*", "");
            if (isNull(row.get(k))) row.add(k, hits.get(0).getAsJsonObject().get(c.getAsString().replaceFirst(".*=", "")));
        }
    }

    /**
     * Sets "<X>_Id_XShow" ("code : name") and X_Code/X_Name/X_No, and the shown values it carries, from the seed lookup row
     * of each X_Id/X_Idx, and X_Idx_Name from its system type; not the row's own id (e.g. Uom_Id of MUom): that row is the
     * record, its code and name as sent.
     */
    private void enrich(String m, String table, JsonObject row) {
        for (String k : new ArrayList<>(row.keySet())) {
            if (!k.matches(".*_Idx?") || isNull(row.get(k))) continue;
            for (JsonElement t : arr(seed, "sysTypes"))
                if (k.endsWith("_Idx") && k.equalsIgnoreCase(str(t.getAsJsonObject(), "Sys_Typ_Grp_Name")) && cmp(t.getAsJsonObject().get("Sys_Typ_Code"), row.get(k), false) == 0)
                    row.add(k + "_Name", t.getAsJsonObject().get("Sys_Typ_Name"));
            if (k.equals(prefix(table) + "_Id")) continue;
            String base = k.replaceFirst("^(From|To)_", ""), stem = base.replaceFirst("_Idx?$", "_");
            if (!base.equals(k) && shown(rows(m, table, k), k, row)) continue; // a From_/To_ field's own lookup (e.g. 48103/TTrnfOrdCount/To_Dep_Id) first
            for (JsonElement e : rows(m, table, base)) {
                JsonObject hit = e.getAsJsonObject();
                if (isNull(hit.get(base)) || cmp(hit.get(base), row.get(k), false) != 0) continue;
                String code = str(hit, stem + "Code"), name = str(hit, stem + "Name");
                if (code != null || name != null) row.addProperty(k + "_XShow", code == null ? name : name == null ? code : code + " : " + name);
                else if (!isNull(hit.get(base + "_XShow"))) row.add(k + "_XShow", hit.get(base + "_XShow"));
                for (String f : new String[] {stem + "Code", stem + "Name", stem + "No"})
                    if (base.equals(k) && hit.has(f)) row.add(f, hit.get(f));
                for (String f : hit.keySet()) // the shown values the looked-up document carries (e.g. its supplier)
                    if (base.equals(k) && f.toLowerCase(Locale.ROOT).endsWith("_xshow") && !row.has(f.substring(0, f.length() - 6) + "_XShow"))
                        row.add(f.substring(0, f.length() - 6) + "_XShow", hit.get(f));
                break;
            }
        }
    }

    /** Sets k's "_XShow" from the row of [rows] whose id named as k ends (Dep_Id of To_Dep_Id, Cus_Id of To_Cons_Cus_Id) holds k's value, where it carries that id's _XShow. */
    private static boolean shown(JsonArray rows, String k, JsonObject row) {
        for (JsonElement e : rows)
            for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet())
                if (k.endsWith("_" + f.getKey()) && cmp(f.getValue(), row.get(k), false) == 0 && !isNull(e.getAsJsonObject().get(f.getKey() + "_XShow"))) {
                    row.add(k + "_XShow", e.getAsJsonObject().get(f.getKey() + "_XShow"));
                    return true;
                }
        return false;
    }

    private JsonObject listing(String m, JsonObject mod, JsonObject body) {
        String root = str(mod, "Root");
        JsonObject lf = obj(body, "ListingFilter"), f = obj(body, "Filter");
        List<JsonElement> out = new ArrayList<>();
        for (JsonObject doc : store(m).descendingMap().values()) {
            JsonObject r = first(doc, root);
            if (r == null || !matches(r, lf) || !contains(r, str(f, "Search"))) continue;
            r = r.deepCopy();
            for (JsonElement st : rows(m, null, "Cfm_Typ"))
                if (!isNull(r.get("Cfm_Typ")) && r.get("Cfm_Typ").getAsString().equals(str(st.getAsJsonObject(), "Cfm_Typ")))
                    r.add("Cfm_Typ_Name", st.getAsJsonObject().get("Cfm_Typ_XShow"));
            out.add(r);
        }
        return ok(withAlert(json(str(mod, "ListingKey", "usp_" + root), page(out, f))));
    }

    /** ListingFilter: X = equal (a list: one of), From_X / To_X = range; null or empty = no filter. */
    private static boolean matches(JsonObject row, JsonObject filter) {
        for (Map.Entry<String, JsonElement> e : filter.entrySet()) {
            String k = e.getKey();
            JsonElement v = e.getValue();
            boolean from = !row.has(k) && k.startsWith("From_"), to = !row.has(k) && k.startsWith("To_");
            JsonElement r = row.get(from ? k.substring(5) : to ? k.substring(3) : k);
            if (isNull(v) || isNull(r) || !r.isJsonPrimitive() || v.isJsonObject() || v.isJsonPrimitive() && v.getAsString().isEmpty()) continue;
            if (v.isJsonArray()) {
                boolean in = v.getAsJsonArray().size() == 0;
                for (JsonElement x : v.getAsJsonArray()) in |= !isNull(x) && cmp(r, x, false) == 0;
                if (!in) return false;
            } else {
                int c = cmp(r, v, from || to);
                if (from ? c < 0 : to ? c > 0 : c != 0) return false;
            }
        }
        return true;
    }

    // ---- lookups ---------------------------------------------------------------------------------

    /** Seed rows of lookups "m/T/F", "T/F", "m/F" or "F", filtered by Filter.Barcode, Filter.Search, lookupMatchOn (its key not sent: each value once), paged. */
    private JsonObject lookup(String m, String table, String field, JsonObject body) {
        JsonObject f = obj(body, "Filter");
        String barcode = str(f, "Barcode");
        List<JsonElement> out = new ArrayList<>();
        Set<JsonElement> seen = new HashSet<>();
        next:
        for (JsonElement e : rows(m, table, field)) {
            JsonObject r = e.getAsJsonObject();
            if (barcode != null && !barcode.trim().isEmpty()) {
                boolean hit = false;
                for (Map.Entry<String, JsonElement> x : r.entrySet())
                    hit |= x.getKey().matches(".*(Barcode|_Code|_No)") && x.getValue().isJsonPrimitive() && barcode.trim().equalsIgnoreCase(x.getValue().getAsString());
                if (!hit) continue;
            }
            if (!contains(r, str(f, "Search"))) continue;
            for (JsonElement k : arr(obj(seed, "lookupMatchOn"), field)) {
                JsonElement want = context(body, k.getAsString());
                if (!isNull(want) && !isNull(r.get(k.getAsString())) && cmp(r.get(k.getAsString()), want, false) != 0) continue next;
                if (isNull(want) && r.has(field) && !seen.add(r.get(field))) continue next;
            }
            out.add(r.deepCopy());
        }
        return ok(page(field.equals("Prod_Id") ? onPlan(body, out) : out, f));
    }

    /**
     * A product look-up sent with a reference document (a context's <X>_Ord_Ref_Id): a product and unit on its plan
     * (VLookup/VLookupOnhandAll) answers one row per plan line, the line's item as <X>_Ord_Ref_Item and Item_No.
     */
    private List<JsonElement> onPlan(JsonObject body, List<JsonElement> rows) {
        for (Map.Entry<String, JsonElement> c : body.entrySet()) {
            if (!c.getValue().isJsonObject() || c.getKey().equals("Filter")) continue;
            for (Map.Entry<String, JsonElement> ref : c.getValue().getAsJsonObject().entrySet()) {
                if (!ref.getKey().endsWith("_Ord_Ref_Id") || isNull(ref.getValue())) continue;
                List<JsonElement> lines = picked("VLookup/VLookupOnhandAll", json("Track_Ref_Id", ref.getValue()), "Track_Ref_Id"), out = new ArrayList<>();
                for (JsonElement e : rows) {
                    JsonObject r = e.getAsJsonObject();
                    boolean on = false;
                    for (JsonElement l : lines) {
                        JsonObject line = l.getAsJsonObject();
                        if (cmp(line.get("Prod_Id"), r.get("Prod_Id"), false) != 0 || cmp(line.get("Uom_Id"), r.get("Uom_Id"), false) != 0) continue;
                        JsonObject row = r.deepCopy();
                        row.add(ref.getKey().replace("_Ord_Ref_Id", "_Ord_Ref_Item"), line.get("Track_Ref_Item"));
                        row.add("Item_No", line.get("Track_Ref_Item"));
                        out.add(row);
                        on = true;
                    }
                    if (!on) out.add(r);
                }
                return out;
            }
        }
        return rows;
    }

    private JsonArray rows(String m, String table, String field) {
        JsonObject lookups = obj(seed, "lookups");
        for (String k : new String[] {m + "/" + table + "/" + field, table + "/" + field, m + "/" + field, field})
            if (lookups.has(k) && lookups.get(k).isJsonArray()) return lookups.getAsJsonArray(k);
        return new JsonArray();
    }

    /** The current value of a key in the lookup request: top level or inside one of its context objects. */
    private static JsonElement context(JsonObject body, String key) {
        if (!isNull(body.get(key))) return body.get(key);
        for (Map.Entry<String, JsonElement> e : body.entrySet())
            if (e.getValue().isJsonObject() && !e.getKey().equals("Filter") && !e.getKey().startsWith("XM")
                    && !isNull(e.getValue().getAsJsonObject().get(key))) return e.getValue().getAsJsonObject().get(key);
        return null;
    }

    // ---- pictures and report -------------------------------------------------------------------

    private JsonObject savePicture(JsonObject body) {
        byte[] bytes = Base64.getMimeDecoder().decode(str(body, "Picture_File", ""));
        Integer grp = integer(body.get("Picture_Grp_Id"));
        if (grp == null) grp = ++seq;
        int id = ++seq;
        pictures.put(id, bytes.length > 0 ? bytes : PNG);
        if (!pictureGroups.containsKey(grp)) pictureGroups.put(grp, new ArrayList<>());
        pictureGroups.get(grp).add("Y".equals(str(body, "Default_Flag")) ? 0 : pictureGroups.get(grp).size(), id);
        return ok(withAlert(json("Save_MPicture_Response", list(json("Alert_Id", -1, "Alert_Msg", "", "Picture_Grp_Id", grp, "Picture_Id", id)))));
    }

    private JsonObject deletePicture(Integer id) {
        pictures.remove(id);
        for (List<Integer> g : pictureGroups.values()) g.remove(id);
        return ok(withAlert(json("Del_MPicture_Response", list(json("Picture_Id", id)))));
    }

    private JsonObject pictureGroup(Integer grp) {
        JsonArray out = new JsonArray();
        for (Integer id : pictureGroups.getOrDefault(grp, new ArrayList<>()))
            out.add(json("Picture_Id", id, "Picture_Path", "ImageMaster/Pict/" + id + ".png"));
        return ok(withAlert(json("Get_MPictureGrp_Response", out)));
    }

    private byte[] picture(Integer id) { return pictures.getOrDefault(id, PNG); }

    /** A one-page PDF showing one line of text. */
    private static byte[] pdf(String text) {
        String content = "BT /F1 14 Tf 24 72 Td (" + text.replaceAll("[^A-Za-z0-9 _.:-]", "") + ") Tj ET";
        String[] objs = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 420 144] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objs.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objs.length; i++) {
            xref.append(String.format("%010d 00000 n \n", sb.length()));
            sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int start = sb.length();
        sb.append(xref).append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    // ---- helpers -------------------------------------------------------------------------------

    private JsonObject module(String m) {
        JsonObject mods = obj(seed, "modules");
        if (!seed.has("modules")) seed.add("modules", mods);
        if (!mods.has(m)) mods.add(m, new JsonObject());
        return mods.getAsJsonObject(m);
    }

    private TreeMap<Integer, JsonObject> store(String m) {
        if (!docs.containsKey(m)) docs.put(m, new TreeMap<>());
        return docs.get(m);
    }

    /** "TWhMv" -> "Wh_Mv", "THHChkStk" -> "HH_Chk_Stk", "MPerson" -> "Person": the id/number/date key stem. */
    static String prefix(String table) {
        String t = table.matches("[TM][A-Z].*") ? table.substring(1) : table;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < t.length(); i++) {
            char c = t.charAt(i);
            if (i > 0 && Character.isUpperCase(c) && (Character.isLowerCase(t.charAt(i - 1))
                    || i + 1 < t.length() && Character.isLowerCase(t.charAt(i + 1)))) sb.append('_');
            sb.append(c);
        }
        return sb.toString();
    }

    private static boolean isTable(String key, JsonElement v) {
        if (key == null || !key.matches("[A-Z][A-Za-z0-9]*") || key.startsWith("XM") || key.equals("ControlSession")
                || key.equals("Alert") || v == null || !v.isJsonArray()) return false;
        for (JsonElement e : v.getAsJsonArray()) if (!e.isJsonObject()) return false;
        return true;
    }

    private static JsonObject ok(JsonElement data) { return envelope(200, "", data); }

    private static JsonObject fail(int code, String message) { return envelope(code, message, JsonNull.INSTANCE); }

    /** The server's refusal: Code 200 with one error alert, which the app shows in its error dialog. */
    private static JsonObject refuse(String message) { return ok(json("Alert", list(alert(1, "E", "404", message)))); }

    private static JsonObject envelope(int code, String message, JsonElement data) {
        return json("Code", code, "Message", message, "MessageTyp", null, "TitleMessage", null, "Data", data);
    }

    private static JsonObject alert(int id, String typ, String apiCode, String text) {
        return json("Alert_Api_Code", apiCode, "Alert_Display", text, "Alert_Id", id, "Alert_Title", "", "Alert_Typ", typ);
    }

    private static JsonElement withAlert(JsonElement data) {
        if (data.isJsonObject() && !data.getAsJsonObject().has("Alert")) data.getAsJsonObject().add("Alert", new JsonArray());
        return data;
    }

    private static JsonObject json(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    private static JsonArray list(JsonElement... items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) a.add(e);
        return a;
    }

    private static JsonArray page(List<JsonElement> rows, JsonObject filter) {
        Integer from = integer(filter.get("Paging_From")), to = integer(filter.get("Paging_To"));
        int a = Math.max(0, from == null ? 0 : from), b = Math.min(rows.size(), to == null ? rows.size() : to);
        JsonArray out = new JsonArray();
        for (int i = a; i < b; i++) out.add(rows.get(i));
        return out;
    }

    private static boolean contains(JsonObject row, String search) {
        if (search == null || search.trim().isEmpty()) return true;
        for (Map.Entry<String, JsonElement> e : row.entrySet())
            if (e.getValue().isJsonPrimitive() && !e.getValue().getAsJsonPrimitive().isNumber() && e.getValue().getAsString().toLowerCase(Locale.ROOT).contains(search.trim().toLowerCase(Locale.ROOT))) return true;
        return false;
    }

    /** Numbers compare as numbers, other values as text (ignoring case); with prefix, as long as b's text. */
    private static int cmp(JsonElement a, JsonElement b, boolean prefix) {
        if (isNull(a) || isNull(b)) return isNull(a) && isNull(b) ? 0 : isNull(a) ? -1 : 1;
        String x = a.getAsString(), y = b.getAsString();
        try {
            return Double.compare(Double.parseDouble(x), Double.parseDouble(y));
        } catch (NumberFormatException e) {
            if (prefix && x.length() > y.length()) x = x.substring(0, y.length());
            return x.compareToIgnoreCase(y);
        }
    }

    private static JsonElement nowFilled(JsonElement e) {
        if (e.isJsonPrimitive() && "@now".equals(e.getAsString())) return new JsonPrimitive(now());
        if (e.isJsonArray()) for (int i = 0; i < e.getAsJsonArray().size(); i++) e.getAsJsonArray().set(i, nowFilled(e.getAsJsonArray().get(i)));
        if (e.isJsonObject()) for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) x.setValue(nowFilled(x.getValue()));
        return e;
    }

    private static String now() { return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS")); }

    private static JsonObject parse(String text) {
        try {
            JsonElement e = text == null || text.trim().isEmpty() ? null : JsonParser.parseString(text);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException ex) {
            return new JsonObject();
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static boolean isNull(JsonElement e) { return e == null || e.isJsonNull(); }

    private static Integer integer(JsonElement e) {
        try {
            return isNull(e) || !e.isJsonPrimitive() ? null : (int) Double.parseDouble(e.getAsString());
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    private static JsonObject obj(JsonObject o, String k) {
        return o != null && o.has(k) && o.get(k).isJsonObject() ? o.getAsJsonObject(k) : new JsonObject();
    }

    private static JsonArray arr(JsonObject o, String k) {
        return o != null && o.has(k) && o.get(k).isJsonArray() ? o.getAsJsonArray(k) : new JsonArray();
    }

    private static JsonObject first(JsonObject o, String k) {
        JsonArray a = arr(o, k);
        return a.size() > 0 && a.get(0).isJsonObject() ? a.get(0).getAsJsonObject() : null;
    }

    private static String str(JsonObject o, String k) {
        return o != null && o.has(k) && o.get(k).isJsonPrimitive() ? o.get(k).getAsString() : null;
    }

    private static String str(JsonObject o, String k, String otherwise) { return str(o, k) == null ? otherwise : str(o, k); }

    private static String firstStr(JsonObject o, String... keys) {
        for (String k : keys) if (str(o, k) != null) return str(o, k);
        return null;
    }
}
