/*
 * Backend stand-in (stubs/): a small stand-in for the rental backend that the app talks to, for
 * development and tests only. It is not the real server. It serves the calls that the app's
 * code defines (RentalBackendApi, AuthenticationService, Photo.loadImage, ContractPdfHolder,
 * the app update check and APK download, ContractSender) from a plain file store: one JSON table per
 * entity plus small files (PDF, JPEG, APK), copied from the seed directory at start. Changes are
 * written to the store, never to the seed. It listens on 127.0.0.1 only and uses the JDK alone.
 *
 * Sign-in and licence: the SSO sign-in service answers plainly with tokens. The application
 * authentication call is where the backend checks the licence key; this stand-in holds no valid key,
 * so it always answers 402. Its company is served unpaid (licence PER_UNIT, 0 credits): a first
 * upload of a pending contract answers 402 "Out of credit" unless the store the caller started it
 * with holds credits. A file named "maintenance" in the store makes every call answer 503.
 *
 * Command line: java stubs/backend/BackendStub.java [--port 8080] [--seed DIR] [--store DIR]
 * In process:   BackendStub.start(port, seedDir, storeDir), port(), stop().
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class BackendStub {

    /** Sent as backend_version by getSynchroStatus; equal to the version LoginActivity seeds. */
    static final String BACKEND_VERSION = "1.0.0";

    /**
     * One file per table, named after the key the app reads in the getUpdates answer. Rows are
     * kept in the app's JSON shape; keys starting with "_" stay on the server (token, file name).
     */
    static final List<String> TABLES = List.of("company", "offices", "agents", "vehicle_categories",
            "vehicles", "equipment_profiles", "pictures", "customers", "documents", "damage_types",
            "damage_positions", "areas", "option_types", "section_types", "attachments_company",
            "attachments_vehicle", "attachments_vehicle_exceptions", "contracts", "invoices",
            "accessories", "options");

    private static final String JSON = "application/json; charset=utf-8";

    private final Path store;
    private final Map<String, List<Map<String, Object>>> db = new LinkedHashMap<>();
    private HttpServer server;
    private ExecutorService pool;
    private boolean verbose;

    private BackendStub(Path store) {
        this.store = store;
    }

    /**
     * Starts the stand-in on 127.0.0.1. The seed is copied into storeDir unless storeDir already
     * holds a store (company.json), which then goes on from its last state. Port 0 picks a free
     * port; port() tells which.
     */
    public static BackendStub start(int port, Path seedDir, Path storeDir) throws IOException {
        BackendStub stub = new BackendStub(storeDir);
        if (!Files.exists(storeDir.resolve("company.json"))) {
            copyTree(seedDir, storeDir);
        }
        stub.load();
        stub.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        stub.pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        });
        stub.server.setExecutor(stub.pool);
        stub.server.createContext("/", stub::serve);
        stub.server.start();
        return stub;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The directory the store lives in (its tables and files). */
    public Path store() {
        return store;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        int port = 8080;
        Path seed = Paths.get("stubs/backend/seed");
        Path storeDir = Paths.get("target/backend-store");
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--port": port = Integer.parseInt(args[++i]); break;
                case "--seed": seed = Paths.get(args[++i]); break;
                case "--store": storeDir = Paths.get(args[++i]); break;
                default:
                    System.err.println("usage: java stubs/backend/BackendStub.java [--port N] [--seed DIR] [--store DIR]");
                    System.exit(2);
            }
        }
        BackendStub stub = start(port, seed, storeDir);
        stub.verbose = true;
        System.out.println("Backend stand-in on http://127.0.0.1:" + stub.port() + " (store " + storeDir.toAbsolutePath() + ")");
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------------------- HTTP plumbing

    /** A status code with a short error text; route() turns it into {"error": text}. */
    static final class Bad extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Bad(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    record Reply(int code, String type, byte[] body) {
    }

    record Part(String filename, byte[] data) {
        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    /** One request: method, path with repeated slashes folded, decoded query and raw body. */
    static final class Req {
        final String method;
        final String path;
        final Map<String, String> query;
        final String contentType;
        final byte[] body;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            query = decodePairs(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            contentType = type == null ? "" : type;
            body = ex.getRequestBody().readAllBytes();
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        String what = ex.getRequestMethod() + " " + ex.getRequestURI();
        try {
            Req req = new Req(ex);
            synchronized (this) {
                try {
                    reply = route(req);
                } catch (RuntimeException e) {
                    load(); // a call that failed half-way leaves no change behind: back to the saved store
                    throw e;
                }
            }
        } catch (Bad e) {
            reply = json(e.code, obj("error", e.getMessage()));
        } catch (Exception e) {
            reply = json(500, obj("error", String.valueOf(e)));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type());
        // One call a connection: the server drops idle connections that a client would keep pooled.
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(reply.code(), reply.body().length == 0 ? -1 : reply.body().length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body());
        }
        if (verbose) {
            System.out.println(what + " -> " + reply.code());
        }
    }

    /**
     * Paths are matched by their ending, so any prefix the app glues in front (base URL path,
     * "/api/v3", an app root path) is accepted.
     */
    private Reply route(Req q) throws IOException {
        if (Files.exists(store.resolve("maintenance"))) {
            return json(503, obj("error", "maintenance"));
        }
        String p = q.path;
        if (p.endsWith("/application/authentication")) return "POST".equals(q.method) ? sso(q) : login(q);
        if (p.endsWith("/application/getSynchroStatus")) return synchroStatus(q);
        if (p.endsWith("/application/getCompactStatus")) return compactStatus(q);
        if (p.endsWith("/application/getUpdates")) return updates(q);
        if (p.endsWith("/contract/update")) return contractUpdate(q);
        if (p.endsWith("/vehicle/uploadPicture")) return uploadPicture(q);
        if (p.endsWith("/vehicle/update")) return vehicleUpdate(q);
        if (p.endsWith("/customer/create")) return createCustomer(q);
        if (p.endsWith("/contract/create")) return createContract(q);
        if (p.endsWith("/vehicle/getvehicle")) return getVehicle(q);
        if (p.endsWith("/attachments/getfile")) return attachmentFile(q);
        if (p.endsWith("/vehicle/getPicture")) return picture(q);
        if (p.endsWith("/contract/getpdf")) return contractPdf(q);
        if (p.endsWith("/application/getUpdateAPK")) return updateApk(q);
        if (p.endsWith("/getAPK")) return apk(q);
        if (p.endsWith("/rest/uploadZip")) return uploadZip(q);
        return json(404, obj("error", "no such call: " + p));
    }

    private static void need(Req q, String method) {
        if (!method.equals(q.method)) {
            throw new Bad(405, method + " expected");
        }
    }

    static Reply json(int code, Object body) {
        return new Reply(code, JSON, toJson(body, true).getBytes(StandardCharsets.UTF_8));
    }

    // -------------------------------------------------------------------------------- sign-in

    /** The sign-in service. Any JSON object body gets a fresh access and refresh token. */
    private Reply sso(Req q) {
        asMap(parseJson(q.text()));
        return json(200, obj("accessToken", UUID.randomUUID().toString(),
                "refreshToken", UUID.randomUUID().toString()));
    }

    /** The licence check. No valid licence key exists here, so the answer is always 402. */
    private Reply login(Req q) {
        need(q, "GET");
        return json(402, obj("error", "Invalid license"));
    }

    // -------------------------------------------------------------------------------- down-sync

    /** Per-entity SHA-1 of "id#revision" lists, scoped as the app scopes its own tables. */
    private Reply synchroStatus(Req q) {
        need(q, "GET");
        agentByToken(q.query.get("token"));
        long office = officeId(q.query.get("idOffice"));
        List<Map<String, Object>> vehicles = vehiclesOf(office);
        String companyHash = statusHash(table("company"));
        Map<String, Object> company = obj("company", companyHash, "self_status", companyHash,
                "offices", statusHash(table("offices")), "agents", statusHash(table("agents")),
                "vehicle_categories", statusHash(table("vehicle_categories")),
                "damage_types", statusHash(table("damage_types")),
                "damage_positions", statusHash(table("damage_positions")),
                "customers", statusHash(table("customers")),
                "option_types", statusHash(table("option_types")),
                "attachments_company", statusHash(table("attachments_company")),
                "areas", statusHash(table("areas")), "section_types", statusHash(table("section_types")));
        Map<String, Object> officeStatus = obj("contracts", statusHash(contractsOf(office)),
                "vehicles", statusHash(vehicles),
                "attachments_vehicle", statusHash(withIn("attachments_vehicle", "id_vehicle", ids(vehicles))),
                "attachments_vehicle_exceptions",
                statusHash(withIn("attachments_vehicle_exceptions", "id_vehicle", ids(vehicles))));
        return json(200, obj("backend_version", BACKEND_VERSION, "company", company, "office", officeStatus));
    }

    /** The {id, revision} lists of the entities whose flag is 1, plus their dependent lists. */
    private Reply compactStatus(Req q) {
        need(q, "GET");
        agentByToken(q.query.get("token"));
        long office = officeId(q.query.get("idOffice"));
        Map<String, Object> out = new LinkedHashMap<>();
        if (flag(q, "company")) out.put("company", statuses(table("company")));
        if (flag(q, "office")) out.put("offices", statuses(table("offices")));
        if (flag(q, "agent")) out.put("agents", statuses(table("agents")));
        if (flag(q, "contract")) {
            List<Map<String, Object>> contracts = contractsOf(office);
            out.put("contracts", statuses(contracts));
            out.put("invoices", statuses(withIn("invoices", "id_contract", ids(contracts))));
        }
        if (flag(q, "vehicleCategory")) out.put("vehicle_categories", statuses(table("vehicle_categories")));
        List<Map<String, Object>> vehicles = vehiclesOf(office);
        if (flag(q, "vehicle")) {
            out.put("vehicles", statuses(vehicles));
            out.put("pictures", statuses(withIn("pictures", "id_vehicle", ids(vehicles))));
        }
        if (flag(q, "optionType")) out.put("option_types", statuses(table("option_types")));
        if (flag(q, "damage")) {
            out.put("damage_positions", statuses(table("damage_positions")));
            out.put("damage_types", statuses(table("damage_types")));
        }
        if (flag(q, "customer")) {
            out.put("customers", statuses(table("customers")));
            out.put("documents", statuses(table("documents")));
        }
        if (flag(q, "attachmentsCompany")) out.put("attachments_company", statuses(table("attachments_company")));
        if (flag(q, "attachmentsVehicle")) {
            out.put("attachments_vehicle", statuses(withIn("attachments_vehicle", "id_vehicle", ids(vehicles))));
        }
        if (flag(q, "attachmentsVehicleExceptions")) {
            out.put("attachments_vehicle_exceptions",
                    statuses(withIn("attachments_vehicle_exceptions", "id_vehicle", ids(vehicles))));
        }
        return json(200, out);
    }

    /**
     * The rows whose ids the body asks for, with the rows that hang on them (invoices,
     * accessories and options of contracts, pictures and equipment profiles of vehicles, documents
     * of customers, section types of option types, areas of damage positions).
     */
    private Reply updates(Req q) {
        need(q, "POST");
        Map<String, Object> body = asMap(parseJson(q.text()));
        agentByToken(str(body, "token"));
        officeId(str(body, "idOffice"));
        Map<String, Object> out = new LinkedHashMap<>();
        pick(out, "agents", idSet(body.get("agents")));
        pick(out, "company", idSet(body.get("company")));
        pick(out, "offices", idSet(body.get("offices")));
        pick(out, "vehicle_categories", idSet(body.get("vehicleCategories")));
        pick(out, "damage_types", idSet(body.get("damageTypes")));
        pick(out, "attachments_company", idSet(body.get("attachmentsCompany")));
        pick(out, "attachments_vehicle", idSet(body.get("attachmentsVehicle")));
        pick(out, "attachments_vehicle_exceptions", idSet(body.get("attachmentsVehicleExceptions")));
        List<Map<String, Object>> optionTypes = pick(out, "option_types", idSet(body.get("optionTypes")));
        pick(out, "section_types", values(optionTypes, "id_section_type"));
        List<Map<String, Object>> positions = pick(out, "damage_positions", idSet(body.get("damagePositions")));
        pick(out, "areas", values(positions, "id_area"));
        List<Map<String, Object>> customers = pick(out, "customers", idSet(body.get("customers")));
        put(out, "documents", withIn("documents", "id_customer", ids(customers)));
        List<Map<String, Object>> contracts = pick(out, "contracts", idSet(body.get("contracts")));
        put(out, "invoices", withIn("invoices", "id_contract", ids(contracts)));
        put(out, "accessories", withIn("accessories", "id_contract", ids(contracts)));
        put(out, "options", withIn("options", "id_contract", ids(contracts)));
        List<Map<String, Object>> vehicles = pick(out, "vehicles", idSet(body.get("vehicles")));
        put(out, "pictures", withIn("pictures", "id_vehicle", ids(vehicles)));
        pick(out, "equipment_profiles", values(vehicles, "id_equipment_profile"));
        return json(200, out);
    }

    private List<Map<String, Object>> pick(Map<String, Object> out, String name, Set<Long> wanted) {
        return put(out, name, withIn(name, "id", wanted));
    }

    private static List<Map<String, Object>> put(Map<String, Object> out, String name, List<Map<String, Object>> rows) {
        if (!rows.isEmpty()) {
            out.put(name, rows);
        }
        return rows;
    }

    // --------------------------------------------------------------------------------- uploads

    /**
     * A pickup (state PICKEDUP) or return (RETURNED / EARLY) of a contract. Stores readings,
     * agents, client data and documents, photos removed, accessories, options and signatures, and
     * bumps the revisions so the next sync gives the new state back. The failed attempts the app
     * reports (context.attempts) are kept on the contract under _attempts. The first pickup of a
     * contract costs one credit when the company's licence is PER_UNIT.
     */
    private Reply contractUpdate(Req q) throws IOException {
        need(q, "POST");
        Map<String, Part> parts = multipart(q);
        Map<String, Object> data = asMap(parseJson(text(parts, "data")));
        Map<String, Object> agent = agentByToken(str(asMap(data.get("authentication")), "token"));
        Map<String, Object> c = asMap(data.get("contract"));
        Map<String, Object> contract = find("contracts", lng(c.get("id")));
        if (contract == null) {
            contract = findBy("contracts", "number", str(c, "number"));
        }
        if (contract == null) {
            throw new Bad(400, "unknown contract " + str(c, "number"));
        }
        String state = str(c, "state");
        String current = str(contract, "state");
        boolean pickup = "PICKEDUP".equals(state);
        if (!pickup && !"RETURNED".equals(state) && !"EARLY".equals(state)) {
            throw new Bad(400, "unknown state " + state);
        }
        if (pickup ? "RETURNED".equals(current) : "PENDING".equals(current)) {
            throw new Bad(400, "contract " + contract.get("number") + " is " + current);
        }
        if (pickup && "PENDING".equals(current)) {
            Map<String, Object> company = company();
            if ("PER_UNIT".equals(str(company, "license_type"))) {
                if (lng(company.get("credit")) <= 0) {
                    return json(402, obj("error", "Out of credit", "errors", List.of("Out of credit")));
                }
                company.put("credit", lng(company.get("credit")) - 1);
                bump(company);
            }
        }
        if (c.get("vehicle") != null && find("vehicles", lng(asMap(c.get("vehicle")).get("id"))) != null) {
            contract.put("id_vehicle", lng(asMap(c.get("vehicle")).get("id")));
        }
        if (c.get("client") != null && find("customers", lng(asMap(c.get("client")).get("id"))) != null) {
            contract.put("id_customer", lng(asMap(c.get("client")).get("id")));
        }
        Map<String, Object> vehicle = find("vehicles", lng(contract.get("id_vehicle")));
        String side = pickup ? "pickup" : "return";
        long agentId = lng(c.get(side + "AgentId"));
        contract.put(side + "_agent", agentId > 0 ? agentId : lng(agent.get("id")));
        contract.put(side + "_date", str(c, side + "Date"));
        contract.put(side + "_km", lng(c.get(side + "Km")));
        contract.put(side + "_gaz", lng(c.get(side + "Gaz")));
        contract.put(side + "_adblue", lng(c.get(side + "AdBlue")));
        contract.put(side + "_timemeter", lng(c.get(side + "TimeMeter")));
        contract.put(side + "_comment", str(c, side + "Comment"));
        if (str(c, side + "OtherEquipments") != null) {
            contract.put("other_equipments", str(c, side + "OtherEquipments"));
        }
        if (lng(c.get("returnIdOffice")) > 0) {
            contract.put("return_id_office", officeId(str(c, "returnIdOffice")));
        }
        if (pickup) {
            contract.put("state", "PICKEDUP");
            contract.put("status", 0L);
            contract.put("quotation", dbl(c.get("quotation")));
            contract.put("remotePickedUpKM", lng(c.get("pickupKm")));
        } else {
            contract.put("state", "RETURNED");
            contract.put("status", 4L);
            contract.put("isEarly", "EARLY".equals(state));
            contract.put("final_amount", dbl(c.get("finalAmount")));
            contract.put("additional_distance_amount", dbl(c.get("additionalDistanceAmount")));
            contract.put("has_accident", lng(c.get("accident")) == 1);
            String damage = str(c, "damage");
            if (List.of("NO_DAMAGE", "ONE_DAMAGE", "MULTIPLE_DAMAGES").contains(damage)) {
                contract.put("has_damages", damage);
            }
        }
        if (vehicle != null) {
            readings(vehicle, lng(c.get(side + "Km")), lng(c.get(side + "Gaz")),
                    lng(c.get(side + "AdBlue")), lng(c.get(side + "TimeMeter")));
            if (!pickup && lng(contract.get("return_id_office")) > 0) {
                vehicle.put("id_office", lng(contract.get("return_id_office")));
            }
            photos(vehicle, c.get("photos"));
            bump(vehicle);
        }
        client(c.get("client"));
        List<Object> accessories = accessories(contract, c.get("accessories"));
        options(contract, c.get("options"), pickup ? 0 : 1);
        signature(parts, "agentFile", contract, side + "_agent");
        signature(parts, "clientFile", contract, side + "_client");
        contract.put("_attempts", asMap(data.get("context")).get("attempts"));
        bump(contract);
        save();
        return json(200, obj("accessories", accessories, "errors", List.of()));
    }

    /** Stores the photo file and its row; answers 201 {"id": n}. A resend gets the same id. */
    private Reply uploadPicture(Req q) throws IOException {
        need(q, "POST");
        Map<String, Part> parts = multipart(q);
        agentByToken(text(parts, "token"));
        Map<String, Object> vehicle = find("vehicles", lng(text(parts, "idVehicle")));
        if (vehicle == null) {
            throw new Bad(400, "unknown vehicle " + text(parts, "idVehicle"));
        }
        String name = text(parts, "fileName");
        Part file = parts.get("file");
        if (name.isEmpty() || file == null || file.data().length == 0) {
            throw new Bad(400, "fileName and file are required");
        }
        for (Map<String, Object> row : table("pictures")) {
            if (name.equals(row.get("name")) && lng(row.get("id_vehicle")) == lng(vehicle.get("id"))) {
                return json(201, obj("id", row.get("id")));
            }
        }
        long id = nextId("pictures");
        String fileName = "photo_" + id + ".jpg";
        Files.write(file(fileName), file.data());
        table("pictures").add(obj("id", id, "id_vehicle", vehicle.get("id"), "name", name,
                "date", lng(text(parts, "date")), "revision", 1L, "status", 1L,
                "id_damage_type", lng(text(parts, "idDamageType")),
                "id_damage_position", lng(text(parts, "idDamagePosition")), "_file", fileName));
        bump(vehicle);
        save();
        return json(201, obj("id", id));
    }

    /** Vehicle readings, energy, photos removed and a move to the reassigned office. */
    private Reply vehicleUpdate(Req q) throws IOException {
        need(q, "POST");
        Map<String, Object> data = asMap(parseJson(text(multipart(q), "data")));
        agentByToken(str(asMap(data.get("authentication")), "token"));
        Map<String, Object> v = asMap(data.get("vehicle"));
        Map<String, Object> vehicle = find("vehicles", lng(v.get("id")));
        if (vehicle == null) {
            throw new Bad(400, "unknown vehicle " + v.get("id"));
        }
        readings(vehicle, lng(v.get("km")), lng(v.get("gaz")), lng(v.get("adblue")), lng(v.get("timeMeter")));
        if (str(v, "gasoline") != null && !str(v, "gasoline").isEmpty()) {
            vehicle.put("energy", str(v, "gasoline"));
        }
        if (lng(v.get("reassignedOffice")) != 0) {
            vehicle.put("id_office", officeId(str(v, "reassignedOffice")));
        }
        vehicle.put("reassignedIdOffice", 0L);
        photos(vehicle, data.get("photos"));
        bump(vehicle);
        save();
        return json(200, obj("status", "updated"));
    }

    private static void readings(Map<String, Object> vehicle, long km, long gaz, long adblue, long timeMeter) {
        if (km > 0) vehicle.put("totaldistance", km);
        if (timeMeter > 0) vehicle.put("timemeter", timeMeter);
        vehicle.put("tanklevel", gaz);
        vehicle.put("adblue", adblue);
    }

    /** Photos sent with status "del" are removed; a changed note is kept. */
    private void photos(Map<String, Object> vehicle, Object list) throws IOException {
        for (Object o : list(list)) {
            Map<String, Object> p = asMap(o);
            Map<String, Object> row = find("pictures", lng(p.get("id")));
            if (row == null || lng(row.get("id_vehicle")) != lng(vehicle.get("id"))) {
                continue;
            }
            if ("del".equals(str(p, "status"))) {
                table("pictures").remove(row);
                Files.deleteIfExists(file(str(row, "_file")));
            } else if (p.get("note") != null && !p.get("note").equals(row.get("note"))) {
                row.put("note", p.get("note"));
                bump(row);
            }
        }
    }

    /** Client contact data and documents from an upload; the customer's revision moves on change. */
    private void client(Object o) {
        if (o == null) {
            return;
        }
        Map<String, Object> c = asMap(o);
        Map<String, Object> customer = find("customers", lng(c.get("id")));
        if (customer == null) {
            return;
        }
        boolean changed = false;
        String[][] keys = {{"email", "email"}, {"phone", "phone"}, {"address", "address"},
                {"company_name", "company_name"}, {"birth_date", "birthdate"}};
        for (String[] k : keys) {
            if (c.get(k[0]) != null && !c.get(k[0]).equals(customer.get(k[1]))) {
                customer.put(k[1], c.get(k[0]));
                changed = true;
            }
        }
        for (Object d : list(c.get("documents"))) {
            changed |= document(customer, asMap(d));
        }
        if (changed) {
            bump(customer);
        }
    }

    private boolean document(Map<String, Object> customer, Map<String, Object> d) {
        long customerId = lng(customer.get("id"));
        String type = str(d, "type") == null ? "driver_license" : str(d, "type");
        Map<String, Object> row = find("documents", lng(d.get("id")));
        if (row == null || lng(row.get("id_customer")) != customerId) {
            row = null;
            for (Map<String, Object> r : table("documents")) {
                if (lng(r.get("id_customer")) == customerId && type.equals(r.get("type"))) {
                    row = r;
                }
            }
        }
        if (row == null) {
            row = obj("id", nextId("documents"), "type", type, "id_customer", customerId, "revision", 0L,
                    "creation_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            table("documents").add(row);
        }
        boolean changed = lng(row.get("revision")) == 0;
        for (String k : List.of("number", "issued_authority", "issued_zipcode", "issued_date", "expiry_date", "birth_date")) {
            Object v = d.get(k);
            if (v instanceof String s && s.matches("\\d{4}-\\d{2}-\\d{2}")) {
                v = s + " 00:00:00";
            }
            if (v != null && !v.equals(row.get(k))) {
                row.put(k, v);
                changed = true;
            }
        }
        if (changed) {
            bump(row);
        }
        return changed;
    }

    /** The uploaded list becomes the contract's accessories; new ones (id 0) get ids. */
    private List<Object> accessories(Map<String, Object> contract, Object list) {
        long contractId = lng(contract.get("id"));
        table("accessories").removeIf(r -> lng(r.get("id_contract")) == contractId);
        List<Object> answer = new ArrayList<>();
        for (Object o : list(list)) {
            Map<String, Object> a = asMap(o);
            long id = lng(a.get("id"));
            if (id <= 0 || find("accessories", id) != null) {
                id = nextId("accessories");
            }
            boolean enabled = !Boolean.FALSE.equals(a.get("isEnabled"));
            String value = str(a, "value") == null ? str(a, "name") : str(a, "value");
            table("accessories").add(obj("id", id, "id_contract", contractId, "name", value, "enable", enabled ? 1L : 0L));
            answer.add(obj("id", id, "idContract", contractId, "value", value, "isEnabled", enabled));
        }
        return answer;
    }

    /** The options sent with a pickup (state 0) or return (state 1) replace those of that state. */
    private void options(Map<String, Object> contract, Object list, long state) {
        long contractId = lng(contract.get("id"));
        table("options").removeIf(r -> lng(r.get("id_contract")) == contractId && lng(r.get("state")) == state);
        for (Object o : list(list)) {
            Map<String, Object> opt = asMap(o);
            table("options").add(obj("id", nextId("options"), "id_contract", contractId,
                    "id_option_type", lng(opt.get("idOptionType")), "id_section_type", lng(opt.get("idSectionType")),
                    "state", state, "revision", 1L, "checked", true, "returned", state == 1));
        }
    }

    private void signature(Map<String, Part> parts, String name, Map<String, Object> contract, String key) throws IOException {
        Part part = parts.get(name);
        if (part != null && part.data().length > 0) {
            String fileName = "sign_" + contract.get("id") + "_" + key + ".jpg";
            Files.write(file(fileName), part.data());
            contract.put("_" + key + "_signature", fileName);
        }
    }

    // ------------------------------------------------------------------------------------ creates

    /**
     * A customer (and its driving licence when a number is given). 201 {"id_customer","code"};
     * 400 {"error": field} for a missing field, 409 {"error":"code"} for a code already used,
     * 422 {"error": field} for a malformed e-mail or date. No token is sent: the company id is
     * the caller's identity (401 when unknown).
     */
    private Reply createCustomer(Req q) {
        need(q, "POST");
        Map<String, String> f = decodePairs(q.text());
        long office = companyAndOffice(f);
        for (String k : List.of("firstname", "lastname")) {
            required(f, k);
        }
        boolean auto = "true".equals(f.get("auto_number"));
        String code = blank(f.get("code")) ? null : f.get("code").trim();
        if (!auto) {
            required(f, "code");
            if (findBy("customers", "code", code) != null) {
                return json(409, obj("error", "code"));
            }
        }
        String email = f.get("email");
        if (!blank(email) && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return json(422, obj("error", "email"));
        }
        for (String k : List.of("birth_date", "document_issued_date", "document_expiry_date", "document_birth_date")) {
            if (!blank(f.get(k)) && !isDate(f.get(k))) {
                return json(422, obj("error", k));
            }
        }
        long id = nextId("customers");
        if (auto) {
            code = "CUS-" + id;
        }
        table("customers").add(obj("id", id, "code", code, "firstname", f.get("firstname"),
                "familyname", f.get("lastname"), "email", f.get("email"), "phone", f.get("phone"),
                "address", f.get("address"), "city", f.get("city"), "zipcode", f.get("zip_code"),
                "company_name", f.get("company_name"), "id_office", office, "birthdate", f.get("birth_date"),
                "birth_location", f.get("birth_location"), "birth_zipcode", f.get("birth_zipcode"),
                "type", "standard", "revision", 1L));
        find("customers", id).values().removeIf(v -> v == null || "".equals(v));
        if (!blank(f.get("document_number"))) {
            Map<String, Object> d = obj("id", 0L, "type", blank(f.get("document_type")) ? "driver_license" : f.get("document_type"),
                    "number", f.get("document_number"), "issued_date", f.get("document_issued_date"),
                    "issued_authority", f.get("document_issued_authority"), "issued_zipcode", f.get("document_issued_zipcode"),
                    "expiry_date", f.get("document_expiry_date"), "birth_date", f.get("document_birth_date"));
            d.values().removeIf(v -> "".equals(v));
            document(find("customers", id), d);
        }
        save();
        return json(201, obj("id_customer", id, "code", code));
    }

    /**
     * A pending contract for a vehicle and customer of the store, numbered when auto_number
     * is true (C-<office code>-NNNN), with an invoice when invoice_auto_number is true or an
     * invoice_number is given. 201 {"id_contract","number","invoice"}; 400 {"error": field};
     * 409 {"error":"number"} for a number already used.
     */
    private Reply createContract(Req q) {
        need(q, "POST");
        Map<String, String> f = decodePairs(q.text());
        long office = companyAndOffice(f);
        Map<String, Object> vehicle = find("vehicles", lng(required(f, "vehicle")));
        if (vehicle == null) {
            throw new Bad(400, "vehicle");
        }
        Map<String, Object> customer = find("customers", lng(required(f, "customer")));
        if (customer == null) {
            throw new Bad(400, "customer");
        }
        for (String k : List.of("expected_departure_date", "expected_return_date")) {
            if (!blank(f.get(k)) && !f.get(k).matches("\\d{12}")) {
                throw new Bad(400, k);
            }
        }
        String officeCode = str(find("offices", office), "code");
        String number;
        if ("true".equals(f.get("auto_number"))) {
            number = nextNumber("contracts", "C-" + officeCode + "-");
        } else {
            number = required(f, "number").trim();
            if (findBy("contracts", "number", number) != null) {
                return json(409, obj("error", "number"));
            }
        }
        long id = nextId("contracts");
        Map<String, Object> category = find("vehicle_categories", lng(vehicle.get("id_category")));
        Map<String, Object> contract = obj("id", id, "revision", 1L, "number", number, "state", "PENDING",
                "status", 0L, "id_vehicle", vehicle.get("id"), "id_customer", customer.get("id"),
                "category", category == null ? "" : category.get("name"), "office", officeCode,
                "pickup_id_office", office, "return_id_office", office, "pickup_agent", 0L, "return_agent", 0L,
                "expected_departure_date", f.get("expected_departure_date"),
                "expected_return_date", f.get("expected_return_date"), "quotation", dbl(f.get("quotation")),
                "allowance_accepted", "true".equals(f.get("allowance")) ? 1L : 0L, "has_accident", false);
        if (!blank(f.get("excess_amount"))) {
            contract.put("allowance", dbl(f.get("excess_amount")));
        }
        table("contracts").add(contract);
        Map<String, Object> answer = obj("id_contract", id, "number", number);
        String invoiceNumber = "true".equals(f.get("invoice_auto_number"))
                ? nextNumber("invoices", "F-" + new SimpleDateFormat("yyyy").format(new Date()) + "-")
                : f.get("invoice_number");
        if (!blank(invoiceNumber)) {
            Map<String, Object> invoice = obj("id", nextId("invoices"), "id_contract", id, "number", invoiceNumber, "revision", 1L);
            table("invoices").add(invoice);
            answer.put("invoice", invoice);
        }
        save();
        return json(201, answer);
    }

    private long companyAndOffice(Map<String, String> f) {
        if (lng(required(f, "company")) != lng(company().get("id"))) {
            throw new Bad(401, "unknown company " + f.get("company"));
        }
        return officeId(required(f, "office"));
    }

    private static String required(Map<String, String> f, String key) {
        if (blank(f.get(key))) {
            throw new Bad(400, key);
        }
        return f.get(key);
    }

    /** Prefix plus the next 4-digit sequence after the highest number with that prefix. */
    private String nextNumber(String name, String prefix) {
        long max = 0;
        for (Map<String, Object> row : table(name)) {
            String n = str(row, "number");
            if (n != null && n.startsWith(prefix) && n.substring(prefix.length()).matches("\\d+")) {
                max = Math.max(max, Long.parseLong(n.substring(prefix.length())));
            }
        }
        return prefix + String.format("%04d", max + 1);
    }

    // ----------------------------------------------------------------------------- files, vehicle

    /** One vehicle by company apiKey, with its pictures and equipment profile. */
    private Reply getVehicle(Req q) {
        need(q, "GET");
        apiKey(q.query.get("apiKey"));
        if (blank(q.query.get("id"))) {
            throw new Bad(400, "id");
        }
        Map<String, Object> vehicle = find("vehicles", lng(q.query.get("id")));
        if (vehicle == null) {
            throw new Bad(404, "unknown vehicle " + q.query.get("id"));
        }
        Map<String, Object> out = obj("vehicle", vehicle,
                "pictures", withIn("pictures", "id_vehicle", Set.of(lng(vehicle.get("id")))));
        Map<String, Object> profile = find("equipment_profiles", lng(vehicle.get("id_equipment_profile")));
        if (profile != null) {
            out.put("equipment_profile", profile);
        }
        return json(200, out);
    }

    /** A company or vehicle attachment PDF (the app sends no credentials here). */
    private Reply attachmentFile(Req q) throws IOException {
        need(q, "GET");
        String type = q.query.get("type");
        if (!"company".equals(type) && !"vehicle".equals(type)) {
            throw new Bad(400, "type must be company or vehicle");
        }
        if (blank(q.query.get("id_attachment"))) {
            throw new Bad(400, "id_attachment");
        }
        Map<String, Object> row = find("attachments_" + type, lng(q.query.get("id_attachment")));
        return stored(row, "application/pdf");
    }

    /** A photo by agent token (small or not, the stand-in keeps one file per photo). */
    private Reply picture(Req q) throws IOException {
        need(q, "GET");
        agentByToken(q.query.get("token"));
        return stored(find("pictures", lng(q.query.get("id"))), "image/jpeg");
    }

    /** The contract's PDF, written from its stored data, by company apiKey and number. */
    private Reply contractPdf(Req q) {
        need(q, "GET");
        apiKey(q.query.get("apiKey"));
        Map<String, Object> c = findBy("contracts", "number", q.query.get("number"));
        if (c == null) {
            throw new Bad(404, "unknown contract " + q.query.get("number"));
        }
        Map<String, Object> customer = find("customers", lng(c.get("id_customer")));
        Map<String, Object> vehicle = find("vehicles", lng(c.get("id_vehicle")));
        Map<String, Object> office = find("offices", lng(c.get("pickup_id_office")));
        List<String> lines = new ArrayList<>();
        lines.add(str(company(), "name") + " - rental contract " + c.get("number"));
        lines.add("State: " + c.get("state") + (q.query.get("state") == null ? "" : " (" + q.query.get("state") + " copy)"));
        lines.add("Office: " + (office == null ? "" : office.get("description") + " (" + office.get("code") + ")"));
        lines.add("Customer: " + (customer == null ? "" : customer.get("firstname") + " " + customer.get("familyname")
                + " (" + customer.get("code") + ")"));
        lines.add("Vehicle: " + (vehicle == null ? "" : vehicle.get("platenumber") + " - " + vehicle.get("description")));
        lines.add("Expected: " + nz(c.get("expected_departure_date")) + " to " + nz(c.get("expected_return_date")));
        lines.add("Pickup: " + nz(c.get("pickup_date")) + "  km " + nz(c.get("pickup_km")) + "  fuel " + nz(c.get("pickup_gaz")));
        lines.add("Return: " + nz(c.get("return_date")) + "  km " + nz(c.get("return_km")) + "  fuel " + nz(c.get("return_gaz")));
        lines.add("Quotation: " + nz(c.get("quotation")) + "  Final amount: " + nz(c.get("final_amount")));
        for (Map<String, Object> invoice : withIn("invoices", "id_contract", Set.of(lng(c.get("id"))))) {
            lines.add("Invoice: " + invoice.get("number"));
        }
        return new Reply(200, "application/pdf", pdf(lines));
    }

    /**
     * The update check (getUpdateApk): the version the store holds (files/app.json, its APK
     * files/app.apk) is offered when its code is above the caller's appCode.
     */
    private Reply updateApk(Req q) throws IOException {
        need(q, "GET");
        agentByToken(q.query.get("token"));
        officeId(q.query.get("idOffice"));
        Map<String, Object> app = heldApp();
        long code = lng(app.get("version_code"));
        return json(200, obj("update", lng(q.query.get("appCode")) < code ? 1L : 0L, "nextUpdate", code,
                "version", app.get("version"), "releaseNote", app.get("release_note")));
    }

    /** The APK the store holds, for a known office and the code of that version. */
    private Reply apk(Req q) throws IOException {
        need(q, "GET");
        officeId(q.query.get("idOffice"));
        if (lng(q.query.get("appCode")) != lng(heldApp().get("version_code"))) {
            throw new Bad(404, "no APK of version " + q.query.get("appCode"));
        }
        return stored(obj("_file", "app.apk"), "application/vnd.android.package-archive");
    }

    private Map<String, Object> heldApp() throws IOException {
        return asMap(parseJson(Files.readString(file("app.json"))));
    }

    /** Stores the uploaded zip under uploads/ in the store. */
    private Reply uploadZip(Req q) throws IOException {
        need(q, "POST");
        Map<String, Part> parts = multipart(q);
        officeId(text(parts, "idOffice"));
        Part zip = parts.get("Filedata");
        if (zip == null || zip.data().length == 0) {
            throw new Bad(400, "Filedata");
        }
        String name = text(parts, "Filename").replaceAll("[^A-Za-z0-9._-]", "_");
        Path dir = Files.createDirectories(store.resolve("uploads"));
        Files.write(dir.resolve(System.currentTimeMillis() + "_" + (name.isEmpty() ? "upload.zip" : name)), zip.data());
        return json(200, obj("status", "stored " + name));
    }

    private Reply stored(Map<String, Object> row, String type) throws IOException {
        if (row == null || str(row, "_file") == null || !Files.exists(file(str(row, "_file")))) {
            throw new Bad(404, "no such file");
        }
        return new Reply(200, type, Files.readAllBytes(file(str(row, "_file"))));
    }

    private Path file(String name) throws IOException {
        return Files.createDirectories(store.resolve("files")).resolve(name);
    }

    /** A one-page PDF (Helvetica, WinAnsi) with one text line per entry, offsets computed. */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 790 Td 18 TL\n");
        for (String line : lines) {
            text.append('(');
            for (char ch : line.toCharArray()) {
                if (ch == '(' || ch == ')' || ch == '\\') text.append('\\');
                text.append(ch < 256 ? ch : '?');
            }
            text.append(") Tj T*\n");
        }
        text.append("ET\n");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "endstream"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(out.length());
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            out.append(String.format("%010d 00000 n \n", offset));
        }
        out.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    // ------------------------------------------------------------------------ store and scopes

    private void load() throws IOException {
        db.clear();
        for (String name : TABLES) {
            Path path = store.resolve(name + ".json");
            List<Map<String, Object>> rows = new ArrayList<>();
            if (Files.exists(path)) {
                for (Object o : list(parseJson(Files.readString(path)))) {
                    rows.add(asMap(o));
                }
            }
            db.put(name, rows);
        }
        if (table("company").isEmpty()) {
            throw new IOException("no company in " + store);
        }
    }

    /** Writes every table back, one row per line. */
    private void save() {
        try {
            for (String name : TABLES) {
                StringBuilder b = new StringBuilder("[\n");
                List<Map<String, Object>> rows = table(name);
                for (int i = 0; i < rows.size(); i++) {
                    b.append(toJson(rows.get(i), false)).append(i + 1 < rows.size() ? ",\n" : "\n");
                }
                Files.writeString(store.resolve(name + ".json"), b.append("]\n").toString());
            }
        } catch (IOException e) {
            throw new Bad(500, "store not writable: " + e.getMessage());
        }
    }

    private static void copyTree(Path from, Path to) throws IOException {
        if (!Files.isDirectory(from)) {
            throw new IOException("no seed directory " + from.toAbsolutePath());
        }
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path p : paths.collect(Collectors.toList())) {
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(p, target, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    private List<Map<String, Object>> table(String name) {
        return db.get(name);
    }

    private Map<String, Object> company() {
        return table("company").get(0);
    }

    private Map<String, Object> find(String name, long id) {
        for (Map<String, Object> row : table(name)) {
            if (lng(row.get("id")) == id) {
                return row;
            }
        }
        return null;
    }

    private Map<String, Object> findBy(String name, String key, String value) {
        for (Map<String, Object> row : table(name)) {
            if (value != null && value.equals(str(row, key))) {
                return row;
            }
        }
        return null;
    }

    private long nextId(String name) {
        return table(name).stream().mapToLong(r -> lng(r.get("id"))).max().orElse(0) + 1;
    }

    private static void bump(Map<String, Object> row) {
        row.put("revision", lng(row.get("revision")) + 1);
    }

    /** Rows of a table whose key holds one of the values, in table order. */
    private List<Map<String, Object>> withIn(String name, String key, Set<Long> values) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : table(name)) {
            if (row.get(key) != null && values.contains(lng(row.get(key)))) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** Contracts picked up or returned at the office, as ContentObserverRegistry selects them. */
    private List<Map<String, Object>> contractsOf(long office) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : table("contracts")) {
            if (lng(row.get("pickup_id_office")) == office || lng(row.get("return_id_office")) == office) {
                rows.add(row);
            }
        }
        return rows;
    }

    private List<Map<String, Object>> vehiclesOf(long office) {
        return withIn("vehicles", "id_office", Set.of(office));
    }

    private static Set<Long> ids(List<Map<String, Object>> rows) {
        return values(rows, "id");
    }

    private static Set<Long> values(List<Map<String, Object>> rows, String key) {
        Set<Long> out = new HashSet<>();
        for (Map<String, Object> row : rows) {
            if (row.get(key) != null) {
                out.add(lng(row.get(key)));
            }
        }
        return out;
    }

    private static Set<Long> idSet(Object list) {
        Set<Long> out = new HashSet<>();
        for (Object o : list(list)) {
            out.add(lng(o));
        }
        return out;
    }

    private static List<Object> statuses(List<Map<String, Object>> rows) {
        return rows.stream().sorted(Comparator.comparingLong(r -> lng(r.get("id"))))
                .map(r -> (Object) obj("id", lng(r.get("id")), "revision", lng(r.get("revision"))))
                .collect(Collectors.toList());
    }

    /**
     * The status the app computes for its own rows (UploadHashTask): rows ordered by id, joined as
     * "id#revision" with ",", then SHA-1 in lowercase hex; no rows give sha1("").
     */
    static String statusHash(List<Map<String, Object>> rows) {
        String joined = rows.stream().sorted(Comparator.comparingLong(r -> lng(r.get("id"))))
                .map(r -> lng(r.get("id")) + "#" + lng(r.get("revision"))).collect(Collectors.joining(","));
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(joined.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private Map<String, Object> agentByToken(String token) {
        if (blank(token)) {
            throw new Bad(401, "token required");
        }
        for (Map<String, Object> agent : table("agents")) {
            if (token.equals(agent.get("_token"))) {
                return agent;
            }
        }
        throw new Bad(401, "unknown token");
    }

    private void apiKey(String key) {
        if (blank(key) || !key.equals(str(company(), "api_key"))) {
            throw new Bad(401, "unknown apiKey");
        }
    }

    private long officeId(String value) {
        if (blank(value) || find("offices", lng(value)) == null) {
            throw new Bad(400, "unknown office " + value);
        }
        return lng(value);
    }

    private static boolean flag(Req q, String name) {
        return "1".equals(q.query.get(name));
    }

    // ------------------------------------------------------------------- values and form parsing

    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> asMap(Object o) {
        if (!(o instanceof Map)) {
            throw new Bad(400, "JSON object expected");
        }
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) {
        if (o == null) {
            return List.of();
        }
        if (!(o instanceof List)) {
            throw new Bad(400, "JSON array expected");
        }
        return (List<Object>) o;
    }

    static String str(Map<String, Object> map, String key) {
        Object v = map.get(key);
        return v == null ? null : v instanceof Double d && d == Math.rint(d) ? String.valueOf(d.longValue()) : v.toString();
    }

    static long lng(Object v) {
        if (v instanceof Number n) {
            return n.longValue();
        }
        if (v == null || v.toString().trim().isEmpty()) {
            return 0;
        }
        try {
            return (long) Double.parseDouble(v.toString().trim());
        } catch (NumberFormatException e) {
            throw new Bad(400, "not a number: " + v);
        }
    }

    static double dbl(Object v) {
        if (v instanceof Number n) {
            return n.doubleValue();
        }
        try {
            return v == null || v.toString().isBlank() ? 0 : Double.parseDouble(v.toString().trim());
        } catch (NumberFormatException e) {
            throw new Bad(400, "not a number: " + v);
        }
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static Object nz(Object v) {
        return v == null ? "-" : v;
    }

    private static boolean isDate(String s) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setLenient(false);
        try {
            format.parse(s);
            return s.matches("\\d{4}-\\d{2}-\\d{2}");
        } catch (ParseException e) {
            return false;
        }
    }

    /** Query strings and form bodies: a=b&c=d, percent- and plus-decoded. */
    static Map<String, String> decodePairs(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return out;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return out;
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("(?<![A-Za-z])name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    /**
     * multipart/form-data by part name. Every part counts as a field whatever its Content-Type;
     * the app's file parts carry a header that ends in an extra quote
     * (name="agentFile"; filename="agentSign.jpg" "), which this reads all the same.
     */
    static Map<String, Part> multipart(Req q) {
        Matcher m = BOUNDARY.matcher(q.contentType);
        if (!q.contentType.startsWith("multipart/") || !m.find()) {
            throw new Bad(400, "multipart/form-data expected");
        }
        byte[] body = q.body;
        byte[] first = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, Part> parts = new LinkedHashMap<>();
        int pos = indexOf(body, first, 0);
        if (pos < 0) {
            throw new Bad(400, "no multipart boundary in body");
        }
        pos += first.length;
        while (pos + 1 < body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
            int end = indexOf(body, next, pos);
            if (headersEnd < 0 || end < 0 || headersEnd > end) {
                throw new Bad(400, "broken multipart body");
            }
            String headers = new String(body, pos, headersEnd - pos, StandardCharsets.UTF_8);
            Matcher name = NAME.matcher(headers);
            Matcher filename = FILENAME.matcher(headers);
            if (name.find()) {
                parts.put(name.group(1), new Part(filename.find() ? filename.group(1) : null,
                        Arrays.copyOfRange(body, headersEnd + 4, end)));
            }
            pos = end + next.length;
        }
        return parts;
    }

    private static String text(Map<String, Part> parts, String name) {
        Part part = parts.get(name);
        return part == null ? "" : part.text().trim();
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ----------------------------------------------------------------------------- tiny JSON

    /** JSON text: maps, lists, strings, Long/Double, Boolean, null. wire=true leaves "_" keys out. */
    static String toJson(Object value, boolean wire) {
        StringBuilder b = new StringBuilder();
        write(b, value, wire);
        return b.toString();
    }

    private static void write(StringBuilder b, Object v, boolean wire) {
        if (v instanceof String s) {
            b.append('"');
            for (char ch : s.toCharArray()) {
                switch (ch) {
                    case '"': b.append("\\\""); break;
                    case '\\': b.append("\\\\"); break;
                    case '\n': b.append("\\n"); break;
                    case '\r': b.append("\\r"); break;
                    case '\t': b.append("\\t"); break;
                    default:
                        if (ch < 0x20) b.append(String.format("\\u%04x", (int) ch));
                        else b.append(ch);
                }
            }
            b.append('"');
        } else if (v instanceof Map<?, ?> map) {
            b.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : map.entrySet()) {
                if (wire && e.getKey().toString().startsWith("_")) {
                    continue;
                }
                b.append(sep);
                write(b, e.getKey().toString(), wire);
                b.append(':');
                write(b, e.getValue(), wire);
                sep = ",";
            }
            b.append('}');
        } else if (v instanceof Collection<?> items) {
            b.append('[');
            String sep = "";
            for (Object item : items) {
                b.append(sep);
                write(b, item, wire);
                sep = ",";
            }
            b.append(']');
        } else {
            b.append(v);
        }
    }

    static Object parseJson(String text) {
        JsonReader reader = new JsonReader(text);
        Object value = reader.value();
        reader.space();
        if (reader.pos != text.length()) {
            throw reader.error();
        }
        return value;
    }

    private static final class JsonReader {
        private final String s;
        private int pos;

        JsonReader(String s) {
            this.s = s;
        }

        Bad error() {
            return new Bad(400, "bad JSON at " + pos);
        }

        void space() {
            while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) pos++;
        }

        char peek() {
            space();
            if (pos >= s.length()) throw error();
            return s.charAt(pos);
        }

        void expect(char ch) {
            if (peek() != ch) throw error();
            pos++;
        }

        Object value() {
            char ch = peek();
            if (ch == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                pos++;
                if (peek() == '}') {
                    pos++;
                    return map;
                }
                do {
                    if (peek() != '"') throw error();
                    String key = string();
                    expect(':');
                    map.put(key, value());
                } while (comma('}'));
                return map;
            }
            if (ch == '[') {
                List<Object> items = new ArrayList<>();
                pos++;
                if (peek() == ']') {
                    pos++;
                    return items;
                }
                do {
                    items.add(value());
                } while (comma(']'));
                return items;
            }
            if (ch == '"') return string();
            if (s.startsWith("true", pos)) { pos += 4; return Boolean.TRUE; }
            if (s.startsWith("false", pos)) { pos += 5; return Boolean.FALSE; }
            if (s.startsWith("null", pos)) { pos += 4; return null; }
            int start = pos;
            while (pos < s.length() && "+-0123456789.eE".indexOf(s.charAt(pos)) >= 0) pos++;
            String number = s.substring(start, pos);
            try {
                return number.matches("-?\\d+") ? (Object) Long.parseLong(number) : (Object) Double.parseDouble(number);
            } catch (NumberFormatException e) {
                pos = start;
                throw error();
            }
        }

        /** After an item: true on ',' (another follows), false on the closing bracket. */
        boolean comma(char close) {
            char ch = peek();
            pos++;
            if (ch == ',') return true;
            if (ch == close) return false;
            pos--;
            throw error();
        }

        String string() {
            StringBuilder b = new StringBuilder();
            pos++;
            while (true) {
                if (pos >= s.length()) throw error();
                char ch = s.charAt(pos++);
                if (ch == '"') return b.toString();
                if (ch != '\\') {
                    b.append(ch);
                    continue;
                }
                if (pos >= s.length()) throw error();
                char esc = s.charAt(pos++);
                switch (esc) {
                    case 'n': b.append('\n'); break;
                    case 't': b.append('\t'); break;
                    case 'r': b.append('\r'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'u':
                        if (pos + 4 > s.length()) throw error();
                        b.append((char) Integer.parseInt(s.substring(pos, pos + 4), 16));
                        pos += 4;
                        break;
                    default: b.append(esc);
                }
            }
        }
    }
}
