/*
 * A stand-in for the app's server, written from what the app sends and reads (see
 * ../shared/PROTOCOL.md). It keeps devices, users, sessions, cases, answers and photos in memory and
 * computes every reply from that state. JDK only; binds the loopback address.
 *
 * Run by itself: java stubs/server/stubserver/StubServer.java [port]   (prints its base URL)
 * From tests:    StubServer s = StubServer.start(0); ... s.baseUrl() ... s.stop();
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class StubServer {

	/** Seeded users; all share PASSWORD (the app sends its lower-case hex MD5). */
	public static final String PCP_USER = "pcp1", DERM_USER = "derm1", RESIDENT_USER = "resi1";
	public static final String PASSWORD = "secret";
	/** The case title question and the consent question of form 1. */
	public static final int TITLE_ID = 1, CONSENT_ID = 9;

	static final String SUCCESS = "Success", TIMEOUT = "1000", ERROR = "1";
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final SecureRandom RANDOM = new SecureRandom();

	/** One question of the configuration: formID 1 = the PCP's case form, 2 = the answer form. */
	public static class Question {
		public final int id, form;
		public final String type, text, descTitle;
		public final boolean required;
		public final Map<Integer, String> options = new LinkedHashMap<>();

		Question(int id, int form, String type, String text, boolean required, String descTitle,
				Object... options) {
			this.id = id;
			this.form = form;
			this.type = type;
			this.text = text;
			this.required = required;
			this.descTitle = descTitle;
			for (int i = 0; i < options.length; i += 2)
				this.options.put((Integer) options[i], (String) options[i + 1]);
		}
	}

	/** Every dataType that has a row builder in runtimeui/ appears in form 1; ids are view ids. */
	public static final List<Question> QUESTIONS = List.of(
			new Question(TITLE_ID, 1, "string", "Please enter a title for the case", true, null),
			new Question(2, 1, "integer", "Patient age (years)", false, null),
			new Question(3, 1, "decimal", "Size of the largest lesion (cm)", false, null),
			new Question(4, 1, "boolean_tf", "The lesion is painful", false, null,
					41, "True", 42, "False"),
			new Question(5, 1, "boolean_yn", "Has the lesion been treated before?", false,
					"Which treatment?", 51, "Yes", 52, "No"),
			new Question(6, 1, "choice_singleselect_radio", "Sex", false, null,
					61, "Female", 62, "Male", 63, "Other"),
			new Question(7, 1, "choice_multiselect_checkbox", "Affected areas", false, "Other areas",
					71, "Face", 72, "Scalp", 73, "Trunk", 74, "Arms", 75, "Legs"),
			new Question(8, 1, "choice_multiselect_list", "Symptoms", false, null,
					81, "Itching", 82, "Bleeding", 83, "Scaling", 84, "Burning"),
			new Question(CONSENT_ID, 1, "choice_singleselect_checkbox",
					"Consent: the patient agrees to share these photos and details", true, null),
			new Question(10, 2, "string", "Diagnosis", true, null),
			new Question(11, 2, "boolean_yn", "Is a biopsy recommended?", false, "Biopsy site",
					111, "Yes", 112, "No"),
			new Question(12, 2, "choice_multiselect_checkbox", "Recommended treatment", false, null,
					121, "Topical steroid", 122, "Antifungal", 123, "Cryotherapy", 124, "Follow-up visit"),
			new Question(13, 2, "choice_singleselect_checkbox", "Urgent referral", false, null));

	public static class User {
		public final String id, name, md5, firstName, lastName, email, phone, group, type, role;

		User(String id, String name, String password, String firstName, String lastName,
				String email, String phone, String group, String type, String role) {
			this.id = id;
			this.name = name;
			this.md5 = md5(password);
			this.firstName = firstName;
			this.lastName = lastName;
			this.email = email;
			this.phone = phone;
			this.group = group;
			this.type = type;
			this.role = role;
		}

		boolean isPcp() {
			return type.equals("PCP");
		}

		String fullName() {
			return firstName + " " + lastName;
		}
	}

	public static class Device {
		public final String token;
		/** The request's elements by name (device id, model, OS, GCMDeviceId, DeviceTimezone ...). */
		public final Map<String, String> fields = new LinkedHashMap<>();

		Device(String token) {
			this.token = token;
		}
	}

	public static class Photo {
		public String name, caption, type;
		public int order;
		public byte[] bytes;
	}

	/** A dermatologist's or resident's answer; drafts are seen by their writer only. */
	public static class Answer {
		public User user;
		public boolean draft;
		public Map<Integer, String[]> values;
		public String time;
	}

	/** A PCP edit: each change is {id, oldValue, newValue, oldOptions, newOptions}. */
	public static class Update {
		public User user;
		public String description, time;
		public List<String[]> changes = new ArrayList<>();
	}

	public static class Case {
		public int id;
		/** PcpDraft, New, Updated, Reopened, ResiAnswered, Answered or Closed. */
		public String state;
		public User owner;
		/** Question id to {value, additional_description}. */
		public final Map<Integer, String[]> values = new LinkedHashMap<>();
		public final List<Photo> photos = new ArrayList<>();
		public String created;
		public User lockedBy;
		public final List<Answer> answers = new ArrayList<>();
		public final List<Update> updates = new ArrayList<>();
		public String pcpStatus = "", dermStatus = "";
		public int expectedImages;

		String title() {
			String[] v = values.get(TITLE_ID);
			return v == null ? "" : v[0];
		}

		/** The lock holder, else the last one who answered, else "". */
		String workingDermId() {
			if (lockedBy != null)
				return lockedBy.id;
			for (int i = answers.size() - 1; i >= 0; i--)
				if (!answers.get(i).draft)
					return answers.get(i).user.id;
			return "";
		}

		String dermStatusMessage() {
			return lockedBy != null ? "Locked by " + lockedBy.fullName() : dermStatus;
		}
	}

	/** A refused request: its header code and message. */
	static class Fail extends RuntimeException {
		final String code;

		Fail(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	public final Map<String, Device> devices = new LinkedHashMap<>();
	/** By user name. */
	public final Map<String, User> users = new LinkedHashMap<>();
	/** PHPSESSID to user; logout removes the entry. */
	public final Map<String, User> sessions = new HashMap<>();
	public final Map<Integer, Case> cases = new TreeMap<>();
	public int nextCaseId = 1;
	private HttpServer http;

	StubServer() {
		addUser(new User("1", PCP_USER, PASSWORD, "Paula", "Carter", "pcp1@example.com",
				"555-0101", "North Clinic", "PCP", "Primary Care Provider"));
		addUser(new User("2", DERM_USER, PASSWORD, "Derek", "Morgan", "derm1@example.com",
				"555-0102", "Dermatology", "Dermatologist", "Dermatologist"));
		addUser(new User("3", RESIDENT_USER, PASSWORD, "Rita", "Shaw", "resi1@example.com",
				"555-0103", "Dermatology", "Resident", "Resident"));
	}

	private void addUser(User u) {
		users.put(u.name, u);
	}

	public static StubServer start(int port) {
		StubServer s = new StubServer();
		try {
			s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		s.http.createContext("/", s::handle);
		s.http.start();
		return s;
	}

	public String baseUrl() {
		InetSocketAddress a = http.getAddress();
		return "http://" + a.getAddress().getHostAddress() + ":" + a.getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println(s.baseUrl());
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			// The raw target: "//mobile/..." would parse as an authority.
			String target = ex.getRequestURI().toString();
			int q = target.indexOf('?');
			String path = q < 0 ? target : target.substring(0, q);
			byte[] body = ex.getRequestBody().readAllBytes();
			String contentType = ex.getRequestHeaders().getFirst("Content-Type");
			synchronized (this) {
				String sid = sessionId(ex);
				if (path.equals("/mobile/upload_file.php") || path.equals("//mobile/upload_file.php")) {
					send(ex, 200, "text/xml; charset=UTF-8", upload(body, contentType, sessions.get(sid))
							.getBytes(StandardCharsets.UTF_8));
				} else if (path.equals("/mobile/") || path.equals("/mobile")) {
					String xml = form(body, contentType).get("xml_request");
					send(ex, 200, "text/xml; charset=UTF-8",
							call(xml == null ? "" : xml, sid, ex).getBytes(StandardCharsets.UTF_8));
				} else if (path.equals("/photo.php")) {
					Photo p = photo(q < 0 ? "" : form(target.substring(q + 1).getBytes(
							StandardCharsets.ISO_8859_1), null).get("f"));
					if (p == null)
						send(ex, 404, "text/plain", null);
					else
						send(ex, 200, p.type, p.bytes);
				} else {
					send(ex, 404, "text/plain", null);
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", null);
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body == null ? -1 : body.length);
		if (body != null)
			ex.getResponseBody().write(body);
	}

	private static String sessionId(HttpExchange ex) {
		for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
			for (String c : header.split("[;,]")) {
				c = c.trim();
				if (c.startsWith("PHPSESSID="))
					return c.substring("PHPSESSID=".length());
			}
		return null;
	}

	/** URL-encoded fields, decoded with the charset the Content-Type names (UTF-8 otherwise). */
	private static Map<String, String> form(byte[] body, String contentType) {
		Charset cs = StandardCharsets.UTF_8;
		Matcher m = Pattern.compile("charset=([^;\\s]+)").matcher(contentType == null ? "" : contentType);
		if (m.find())
			cs = Charset.forName(m.group(1).replace("\"", ""));
		Map<String, String> fields = new HashMap<>();
		for (String pair : new String(body, StandardCharsets.ISO_8859_1).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				fields.put(URLDecoder.decode(pair.substring(0, eq), cs), URLDecoder.decode(pair.substring(eq + 1), cs));
		}
		return fields;
	}

	// ---------------------------------------------------------------- photos

	/** One multipart part. */
	static class Part {
		String name, filename, type;
		byte[] data;

		String text() {
			return new String(data, StandardCharsets.ISO_8859_1).trim();
		}
	}

	private static Map<String, Part> multipart(byte[] body, String contentType) {
		Map<String, Part> parts = new HashMap<>();
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
		if (!bm.find())
			return parts;
		byte[] boundary = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, boundary, 0);
		while (pos >= 0) {
			int start = pos + boundary.length + 2; // past the boundary's CRLF ("--" ends the body)
			int next = indexOf(body, boundary, start);
			int headEnd = indexOf(body, blank, start);
			if (next < 0 || headEnd < 0 || headEnd > next)
				break;
			String head = new String(body, start, headEnd - start, StandardCharsets.ISO_8859_1);
			Part p = new Part();
			p.name = match(head, "name=\"([^\"]*)\"");
			p.filename = match(head, "filename=\"([^\"]*)\"");
			p.type = match(head, "(?i)Content-Type:\\s*(\\S+)");
			p.data = Arrays.copyOfRange(body, headEnd + blank.length, next - 2);
			parts.put(p.name, p);
			pos = next;
		}
		return parts;
	}

	private static String match(String s, String regex) {
		Matcher m = Pattern.compile(regex).matcher(s);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++)
				if (data[i + j] != pattern[j])
					continue outer;
			return i;
		}
		return -1;
	}

	/** upload_file.php: the reply is matched by substring, so it holds no comma. */
	private String upload(byte[] body, String contentType, User user) {
		if (user == null)
			return "<response><error>Session time-out</error></response>";
		Map<String, Part> parts = multipart(body, contentType);
		Part caseId = parts.get("case_id"), file = parts.get("case_file");
		if (caseId == null || file == null || file.filename == null || file.filename.isEmpty())
			return "<response><error>case_id and case_file are required</error></response>";
		Case c = cases.get(parseInt(caseId.text(), -1));
		if (c == null || c.owner != user)
			return "<response><error>Case not found</error></response>";
		for (Photo p : c.photos)
			if (p.name.equals(file.filename))
				return "<response><error>File exists on the server.</error></response>";
		Photo p = new Photo();
		p.name = file.filename;
		p.type = file.type == null ? "application/octet-stream" : file.type;
		p.bytes = file.data;
		p.caption = parts.containsKey("caption") ? parts.get("caption").text() : "";
		p.order = parts.containsKey("display_order") ? parseInt(parts.get("display_order").text(), 0) : 0;
		c.photos.add(p);
		c.photos.sort(Comparator.comparingInt(ph -> ph.order));
		return "<response><message>File uploaded successfully</message></response>";
	}

	/** photo.php?f=caseID/name; "caseID/th_name" is the thumbnail (the same bytes). */
	private Photo photo(String f) {
		int slash = f == null ? -1 : f.indexOf('/');
		Case c = slash < 0 ? null : cases.get(parseInt(f.substring(0, slash), -1));
		if (c == null)
			return null;
		String name = f.substring(slash + 1);
		for (String n : new String[] { name, name.startsWith("th_") ? name.substring(3) : null })
			for (Photo p : c.photos)
				if (p.name.equals(n))
					return p;
		return null;
	}

	// ---------------------------------------------------------------- XML calls

	/** The reply root of each call that needs a session. */
	static final Map<String, String> REPLY_ROOTS = Map.of("LogoutRequest", "LogoutResponse",
			"UserProfileRequest", "UserProfileResponse", "CaseListRequest", "CaseListResponse",
			"CaseDetailsRequest", "CaseDetailsResponse", "AddCaseRequest2", "AddCaseResponse2",
			"UpdateCaseRequest", "UpdateCaseResponse", "CaseAnalysisRequest", "CaseAnalysisResponse",
			"CaseLockRequest", "CaseLockResponse", "CaseUnlockRequest", "CaseUnlockResponse",
			"DeleteFileRequest", "DeleteFileResponse");

	private String call(String xml, String sid, HttpExchange ex) {
		Element req;
		try {
			req = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml))).getDocumentElement();
		} catch (Exception e) {
			return new Xml().header(ERROR, "Malformed request").toString();
		}
		String root = req.getTagName();
		switch (root) {
		case "DeviceRegistrationRequest":
			return registerDevice(req);
		case "DeviceUpdateRequest":
			return updateDevice(req);
		case "ConfigurationRequest":
			return configuration();
		case "LoginRequest":
			return login(req, ex);
		case "ResetPasswordRequest":
			return resetPassword(req);
		}
		String replyRoot = REPLY_ROOTS.get(root);
		if (replyRoot == null)
			return new Xml().header(ERROR, "Unknown request " + root).toString();
		User user = sid == null ? null : sessions.get(sid);
		if (user == null) {
			// The plain case list reads a bare header on time-out.
			Xml x = root.equals("CaseListRequest") ? new Xml() : new Xml().open(replyRoot);
			x.header(TIMEOUT, "Your session has timed out. Please log in again.");
			return (root.equals("CaseListRequest") ? x : x.close(replyRoot)).toString();
		}
		try {
			switch (root) {
			case "LogoutRequest":
				sessions.remove(sid);
				return new Xml().open(replyRoot).header("0", SUCCESS).close(replyRoot).toString();
			case "UserProfileRequest":
				return userProfile(req);
			case "CaseListRequest":
				return caseList(req, user);
			case "CaseDetailsRequest":
				return caseDetails(req, user);
			case "AddCaseRequest2":
				return addCase(req, user);
			case "UpdateCaseRequest":
				return updateCase(req, user);
			case "CaseAnalysisRequest":
				return analysis(req, user);
			case "CaseLockRequest":
				return lock(req, user);
			case "CaseUnlockRequest":
				return unlock(req, user);
			default:
				return deleteFile(req, user);
			}
		} catch (Fail f) {
			return new Xml().open(replyRoot).header(f.code, f.getMessage()).close(replyRoot).toString();
		}
	}

	private String registerDevice(Element req) {
		Device d = new Device(randomHex());
		readFields(req, d);
		devices.put(d.token, d);
		return new Xml().open("DeviceRegistrationResponse").header("0", SUCCESS).el("AppToken", d.token)
				.el("ForceUpgrade", false).el("ServerAPIVersion", "1.0").el("UserMessage", "")
				.close("DeviceRegistrationResponse").toString();
	}

	private String updateDevice(Element req) {
		String token = text(req, "AppToken");
		Device d = devices.computeIfAbsent(token.isEmpty() ? randomHex() : token, Device::new);
		readFields(req, d);
		return new Xml().open("DeviceUpdateResponse").header("0", SUCCESS).close("DeviceUpdateResponse")
				.toString();
	}

	private static void readFields(Element req, Device d) {
		for (Node n = req.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				d.fields.put(n.getNodeName(), text((Element) n));
	}

	private String configuration() {
		Xml x = new Xml().open("ConfigurationResponse").el("ConfigVersion", "1").open("CaseFields");
		for (Question q : QUESTIONS) {
			x.open("param").el("id", q.id).open("type").el("dataType", q.type);
			if (q.type.equals("string"))
				x.el("maxFieldLength", q.form == 1 ? 100 : 500);
			for (Map.Entry<Integer, String> o : q.options.entrySet())
				x.open("option").el("id", o.getKey()).el("value", o.getValue()).close("option");
			x.el("hasDescription", q.descTitle != null).el("descriptionTitle", q.descTitle == null ? "" : q.descTitle)
					.el("descriptionMaxLength", 200).close("type");
			x.el("displayString", q.text).el("displayOrder", q.id).el("formID", q.form)
					.el("isRequirement", q.required).close("param");
		}
		return x.close("CaseFields").el("NumFilesPerCase", 10).el("SupportedFileTypes", "png,jpg,jpeg")
				.el("ForceUpgrade", false).el("UserMessage", "").close("ConfigurationResponse").toString();
	}

	private String login(Element req, HttpExchange ex) {
		User u = users.get(text(req, "UserName").trim());
		Xml x = new Xml().open("LoginResponse");
		if (u == null || !u.md5.equalsIgnoreCase(text(req, "Password").trim()))
			return x.header(ERROR, "Invalid user name or password.").close("LoginResponse").toString();
		String sid = randomHex();
		sessions.put(sid, u);
		ex.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + sid + "; Path=/");
		return x.header("0", SUCCESS).profile(u).el("UpdateConfigRequired", false).close("LoginResponse")
				.toString();
	}

	private String resetPassword(Element req) {
		User u = users.get(text(req, "UserName").trim());
		Xml x = new Xml().open("ResetPasswordResponse");
		if (u == null || !u.email.equalsIgnoreCase(text(req, "Email").trim()))
			x.header(ERROR, "The user name and email address do not match.");
		else
			x.header("0", "Password reset instructions have been sent to " + u.email + ".");
		return x.close("ResetPasswordResponse").toString();
	}

	private String userProfile(Element req) {
		String id = text(req, "UserID").trim();
		for (User u : users.values())
			if (u.id.equals(id))
				return new Xml().open("UserProfileResponse").header("0", SUCCESS).profile(u)
						.close("UserProfileResponse").toString();
		throw new Fail(ERROR, "User not found.");
	}

	// ---------------------------------------------------------------- cases

	static boolean visible(User u, Case c) {
		return u.isPcp() ? c.owner == u : !c.state.equals("PcpDraft");
	}

	/** The request's case, if this user may see it. */
	private Case visibleCase(Element req, User u) {
		Case c = cases.get(parseInt(text(req, "CaseID").trim(), -1));
		if (c == null || !visible(u, c))
			throw new Fail(ERROR, "Case not found.");
		return c;
	}

	/** The filters of OptionsActivity (FilterTypes); "" is the plain list. */
	static boolean matches(String filter, User u, Case c) {
		switch (filter) {
		case "":
		case "PCPAll":
		case "DermAll":
			return true;
		case "PcpNew":
		case "DermNew":
			return List.of("New", "Updated", "Reopened").contains(c.state);
		case "PcpDraft":
			return c.state.equals("PcpDraft");
		case "DermDraft":
			return c.answers.stream().anyMatch(a -> a.draft && a.user == u);
		case "Edited":
			return u.isPcp() ? c.updates.stream().anyMatch(up -> up.user == u)
					: c.answers.stream().anyMatch(a -> !a.draft && a.user == u);
		case "PcpAnswered":
			return c.state.equals("Answered") || c.state.equals("ResiAnswered");
		case "DermAnswered":
			return c.state.equals("Answered");
		case "AnsweredByResi":
			return c.state.equals("ResiAnswered");
		case "Closed":
			return c.state.equals("Closed");
		default:
			return false;
		}
	}

	private String caseList(Element req, User u) {
		String filter = text(req, "Filter").trim(), keyword = text(req, "Keyword").trim().toLowerCase();
		List<Case> found = new ArrayList<>();
		for (Case c : cases.values())
			if (visible(u, c) && matches(filter, u, c) && c.title().toLowerCase().contains(keyword))
				found.add(c);
		found.sort(Comparator.comparing((Case c) -> c.created).thenComparingInt(c -> c.id).reversed());
		int offset = Math.max(0, parseInt(text(req, "Offset").trim(), 0));
		int max = parseInt(text(req, "MaxRecords").trim(), 0);
		int end = max > 0 ? Math.min(found.size(), offset + max) : found.size();
		Xml x = new Xml().open("CaseListResponse").header("0", SUCCESS).open("CaseList");
		for (Case c : found.subList(Math.min(offset, end), end))
			x.open("CaseListNode").el("CaseID", c.id).el("state", c.state).el("pcpName", c.owner.fullName())
					.el("submitTimestamp", c.created).el("description", c.title())
					.el("imageUrl", c.photos.isEmpty() ? "" : c.photos.get(0).name).el("statusMessage", c.state)
					.el("workingDermID", c.workingDermId()).el("locked", c.lockedBy != null).close("CaseListNode");
		return x.close("CaseList").close("CaseListResponse").toString();
	}

	private String caseDetails(Element req, User u) {
		Case c = visibleCase(req, u);
		Xml x = new Xml().open("CaseDetailsResponse").header("0", SUCCESS).el("CaseID", c.id)
				.el("CaseState", c.state).el("locked", c.lockedBy != null).el("PCPStatusMessage", c.pcpStatus)
				.el("DermStatusMessage", c.dermStatusMessage()).el("WorkingDermID", c.workingDermId())
				.open("CaseDetails").params(c.values).close("CaseDetails").open("Files");
		for (Photo p : c.photos)
			x.open("FileNode").el("Caption", p.caption).el("Name", p.name).el("SeqNumber", p.order)
					.el("Size", p.bytes.length).el("Type", p.type).close("FileNode");
		x.close("Files").el("CreatorID", c.owner.id).el("CreatorName", c.owner.fullName())
				.el("CreateTime", c.created).open("ResponseHistory");
		// Newest first; a PCP sees no drafts, others only their own.
		for (int i = c.answers.size() - 1; i >= 0; i--) {
			Answer a = c.answers.get(i);
			if (a.draft && a.user != u)
				continue;
			x.open("CaseAnalysis").el("IsDraft", a.draft).el("UserID", a.user.id).el("UserName", a.user.fullName())
					.el("UserType", a.user.type).open("DermResponse").params(a.values).close("DermResponse")
					.el("TimeStamp", a.time).close("CaseAnalysis");
		}
		x.close("ResponseHistory").open("UpdateHistory");
		for (Update up : c.updates) {
			x.open("CaseUpdate").el("UserID", up.user.id).el("Username", up.user.fullName())
					.el("UpdateDescription", up.description).el("UpdateTimestamp", up.time);
			for (String[] ch : up.changes)
				x.open("ChangeParam").el("id", ch[0]).el("oldValue", ch[1]).el("newValue", ch[2])
						.el("oldOptions", ch[3]).el("newOptions", ch[4]).close("ChangeParam");
			x.close("CaseUpdate");
		}
		return x.close("UpdateHistory").el("ForumComments", "").close("CaseDetailsResponse").toString();
	}

	private String addCase(Element req, User u) {
		if (!u.isPcp())
			throw new Fail(ERROR, "Only a PCP can add cases.");
		String action = text(req, "Action").trim();
		if (!action.equals("New") && !action.equals("PcpDraft"))
			throw new Fail(ERROR, "Unknown action " + action + ".");
		Case c = newCase(u, action);
		c.values.putAll(params(child(req, "CaseDetails")));
		c.expectedImages = parseInt(text(req, "ExpectedImages").trim(), 0);
		c.pcpStatus = action.equals("New") ? "Submitted by " + u.fullName() : "";
		return new Xml().open("AddCaseResponse2").header("0", SUCCESS).el("CaseID", c.id).close("AddCaseResponse2")
				.toString();
	}

	/** A new case of the owner's, under the next id. */
	public synchronized Case newCase(User owner, String state) {
		Case c = new Case();
		c.id = nextCaseId++;
		c.owner = owner;
		c.state = state;
		c.created = now();
		cases.put(c.id, c);
		return c;
	}

	/** The PCP's actions on its own case (CaseAction names). */
	private String updateCase(Element req, User u) {
		Case c = visibleCase(req, u);
		if (c.owner != u)
			throw new Fail(ERROR, "Only the case's PCP can change it.");
		String action = text(req, "Action").trim();
		Element detailsElement = child(req, "CaseDetails");
		Map<Integer, String[]> details = detailsElement == null ? null : params(detailsElement);
		boolean draft = c.state.equals("PcpDraft"), closed = c.state.equals("Closed");
		switch (action) {
		case "PcpDraft":
			requireState(draft, "Only a draft can be saved as a draft.");
			if (details != null)
				c.values.putAll(details);
			break;
		case "DeleteCase":
			requireState(draft, "Only a draft can be deleted.");
			cases.remove(c.id);
			break;
		case "Closed":
			requireState(!draft && !closed, "This case cannot be closed.");
			c.state = "Closed";
			c.lockedBy = null;
			c.pcpStatus = "Closed by " + u.fullName();
			break;
		case "Reopened":
			if (details == null) {
				requireState(closed, "Only a closed case can be reopened.");
				c.state = "Reopened";
				c.pcpStatus = "Reopened by " + u.fullName();
			} else {
				// CaseDetailsActivity reopens a closed case with its edited details in one request.
				requireState(closed || c.state.equals("Reopened"), "This case cannot be reopened.");
				recordUpdate(c, u, details, "Case reopened and updated");
				c.state = "Reopened";
				c.pcpStatus = "Reopened by " + u.fullName();
			}
			break;
		case "New":
			requireState(!closed && details != null, "This case cannot be changed.");
			if (draft) {
				c.values.putAll(details);
				c.state = "New";
				c.created = now();
				c.pcpStatus = "Submitted by " + u.fullName();
			} else {
				recordUpdate(c, u, details, "Case updated");
				c.state = "Updated";
				c.pcpStatus = "Updated by " + u.fullName();
			}
			break;
		default:
			throw new Fail(ERROR, "Unknown action " + action + ".");
		}
		return new Xml().open("UpdateCaseResponse").header("0", SUCCESS).el("CaseID", c.id)
				.close("UpdateCaseResponse").toString();
	}

	private static void requireState(boolean ok, String message) {
		if (!ok)
			throw new Fail(ERROR, message);
	}

	/** Diffs the new values into an update-history entry, then stores them. */
	private static void recordUpdate(Case c, User u, Map<Integer, String[]> details, String description) {
		Update up = new Update();
		up.user = u;
		up.description = description;
		up.time = now();
		for (Map.Entry<Integer, String[]> e : details.entrySet()) {
			String[] old = c.values.getOrDefault(e.getKey(), new String[] { "", "" }), next = e.getValue();
			if (old[0].equals(next[0]) && old[1].equals(next[1]))
				continue;
			Question q = question(e.getKey());
			String id = String.valueOf(e.getKey());
			if (q != null && !q.options.isEmpty()) {
				// Options change as ids; a changed description shows as the old and new value.
				boolean desc = !old[1].equals(next[1]);
				up.changes.add(new String[] { id, desc ? old[1] : "", desc ? next[1] : "", old[0], next[0] });
			} else {
				up.changes.add(new String[] { id, old[0], next[0], "", "" });
			}
		}
		c.values.putAll(details);
		c.updates.add(up);
	}

	private static Question question(int id) {
		for (Question q : QUESTIONS)
			if (q.id == id)
				return q;
		return null;
	}

	/** An answer (Answered) or this user's draft (Draft) from a dermatologist or resident. */
	private String analysis(Element req, User u) {
		Case c = answerableCase(req, u);
		String action = text(req, "Action").trim();
		if (!action.equals("Answered") && !action.equals("Draft"))
			throw new Fail(ERROR, "Unknown action " + action + ".");
		c.answers.removeIf(a -> a.draft && a.user == u);
		Answer a = new Answer();
		a.user = u;
		a.draft = action.equals("Draft");
		a.values = params(child(req, "CaseAnalysis"));
		a.time = now();
		c.answers.add(a);
		if (!a.draft) {
			if (c.lockedBy == u)
				c.lockedBy = null;
			c.state = u.type.equals("Resident") ? "ResiAnswered" : "Answered";
			c.dermStatus = "Answered by " + u.fullName();
		}
		return new Xml().open("CaseAnalysisResponse").header("0", SUCCESS).el("CaseID", c.id)
				.close("CaseAnalysisResponse").toString();
	}

	/** The request's case, open and not locked by someone else, for a dermatologist or resident. */
	private Case answerableCase(Element req, User u) {
		if (u.isPcp())
			throw new Fail(ERROR, "Only dermatologists and residents answer cases.");
		Case c = visibleCase(req, u);
		requireState(!c.state.equals("Closed"), "This case is closed.");
		if (c.lockedBy != null && c.lockedBy != u)
			throw new Fail(ERROR, c.dermStatusMessage());
		return c;
	}

	/** The UserMessage names the lock holder, also when the lock is refused. */
	private String lock(Element req, User u) {
		Case c = visibleCase(req, u);
		Xml x = new Xml().open("CaseLockResponse");
		if (c.lockedBy != null && c.lockedBy != u)
			x.header(ERROR, c.dermStatusMessage());
		else {
			answerableCase(req, u).lockedBy = u;
			x.header("0", SUCCESS);
		}
		return x.el("UserMessage", c.dermStatusMessage()).close("CaseLockResponse").toString();
	}

	private String unlock(Element req, User u) {
		Case c = visibleCase(req, u);
		if (c.lockedBy != null && c.lockedBy != u)
			throw new Fail(ERROR, c.dermStatusMessage());
		c.lockedBy = null;
		return new Xml().open("CaseUnlockResponse").header("0", SUCCESS).close("CaseUnlockResponse").toString();
	}

	private String deleteFile(Element req, User u) {
		Case c = visibleCase(req, u);
		if (c.owner != u)
			throw new Fail(ERROR, "Only the case's PCP can delete its files.");
		String name = text(req, "FileName");
		if (!c.photos.removeIf(p -> p.name.equals(name)))
			throw new Fail(ERROR, "File not found.");
		Xml x = new Xml().open("DeleteFileResponse").header("0", SUCCESS).el("CaseID", c.id).open("Files");
		for (Photo p : c.photos)
			x.open("FileNode").el("Caption", p.caption).el("Name", p.name).el("SeqNumber", p.order)
					.el("Size", p.bytes.length).el("Type", p.type).close("FileNode");
		return x.close("Files").close("DeleteFileResponse").toString();
	}

	// ---------------------------------------------------------------- XML helpers

	/** The `param`s of a request (ID, value, additional_description) by question id. */
	private static Map<Integer, String[]> params(Element parent) {
		Map<Integer, String[]> values = new LinkedHashMap<>();
		if (parent == null)
			return values;
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && n.getNodeName().equals("param")) {
				int id = parseInt(text((Element) n, "ID").trim(), -1);
				if (id >= 0)
					values.put(id, new String[] { text((Element) n, "value"),
							text((Element) n, "additional_description") });
			}
		return values;
	}

	private static Element child(Element e, String name) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && n.getNodeName().equals(name))
				return (Element) n;
		return null;
	}

	/** The text of a child element, "" if absent. */
	private static String text(Element e, String name) {
		Element c = child(e, name);
		return c == null ? "" : text(c);
	}

	/** The app escapes text once before wrapping it in CDATA, so CDATA content is unescaped here. */
	private static String text(Element e) {
		StringBuilder sb = new StringBuilder();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n.getNodeType() == Node.CDATA_SECTION_NODE)
				sb.append(unescape(n.getNodeValue()));
			else if (n.getNodeType() == Node.TEXT_NODE)
				sb.append(n.getNodeValue());
		return sb.toString();
	}

	static final Map<String, String> ENTITIES = Map.of("amp", "&", "lt", "<", "gt", ">", "quot", "\"", "apos", "'");

	private static String unescape(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			int semi = s.charAt(i) == '&' ? s.indexOf(';', i) : -1;
			String entity = semi < 0 ? null : s.substring(i + 1, semi), value = null;
			if (entity != null && ENTITIES.containsKey(entity))
				value = ENTITIES.get(entity);
			else if (entity != null && entity.matches("#x[0-9a-fA-F]+|#[0-9]+"))
				value = Character.toString(entity.charAt(1) == 'x' ? Integer.parseInt(entity.substring(2), 16)
						: Integer.parseInt(entity.substring(1)));
			if (value == null) {
				sb.append(s.charAt(i));
			} else {
				sb.append(value);
				i = semi;
			}
		}
		return sb.toString();
	}

	/** Builds a reply; element text is escaped. */
	static class Xml {
		final StringBuilder sb = new StringBuilder();

		Xml open(String name) {
			sb.append('<').append(name).append('>');
			return this;
		}

		Xml close(String name) {
			sb.append("</").append(name).append('>');
			return this;
		}

		Xml el(String name, Object value) {
			String s = String.valueOf(value);
			open(name);
			for (int i = 0; i < s.length(); i++) {
				char ch = s.charAt(i);
				switch (ch) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(ch);
				}
			}
			return close(name);
		}

		Xml header(String code, String message) {
			return open("ResponseHeader").el("ResponseCode", code).el("ResponseMessage", message)
					.close("ResponseHeader");
		}

		Xml profile(User u) {
			return open("UserProfile").el("ID", u.id).el("UserType", u.type).el("Role", u.role)
					.el("FirstName", u.firstName).el("LastName", u.lastName).el("Email", u.email)
					.el("Phone", u.phone).el("Group", u.group).close("UserProfile");
		}

		/** Case values as the app reads them: lower-case id. */
		Xml params(Map<Integer, String[]> values) {
			for (Map.Entry<Integer, String[]> e : values.entrySet())
				open("param").el("id", e.getKey()).el("value", e.getValue()[0])
						.el("additional_description", e.getValue()[1]).close("param");
			return this;
		}

		@Override
		public String toString() {
			return sb.toString();
		}
	}

	// ---------------------------------------------------------------- small helpers

	static String now() {
		return LocalDateTime.now().format(TIME);
	}

	static int parseInt(String s, int fallback) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	static String randomHex() {
		byte[] b = new byte[16];
		RANDOM.nextBytes(b);
		return hex(b);
	}

	static String md5(String s) {
		try {
			return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes)
			sb.append(String.format("%02x", b));
		return sb.toString();
	}
}
