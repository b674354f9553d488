/*
 * 定位平台 Web 服务替身（stubs/server）的各个方法：每个方法按请求参数读写内存数据（Store），
 * 回复应用里调用方解析的形状。方法名、参数名和回复字段取自应用的调用处。
 */
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

import stubserver.Store.Device;
import stubserver.Store.Fence;
import stubserver.Store.Record;
import stubserver.Store.Tag;
import stubserver.Store.User;

final class Service {

	static final String NO_DATA = "没有查询到数据";
	static final String BAD_LOGIN = "用户名或密码错误";
	/** 多数方法查不到数据时的回复 */
	static final String NONE = Json.status(false, NO_DATA);
	static final String BAD_TIME = Json.status(false, "时间格式不正确");
	/** 电子围栏开关的标签代码 */
	static final int FENCE_SWITCH = 1071;
	/** 监护人号码（设置主号）的标签代码 */
	static final int GUARDIAN = 1001;

	private final Store db;
	final Map<String, Function<Map<String, String>, String>> methods = new LinkedHashMap<String, Function<Map<String, String>, String>>();

	Service(Store db) {
		this.db = db;
		methods.put("User_Login", this::userLogin);
		methods.put("GetTerInfos", this::getTerInfos);
		methods.put("GetTerInfosCount", this::getTerInfosCount);
		methods.put("TerFollow", this::terFollow);
		methods.put("GetNextAccounts", this::getNextAccounts);
		methods.put("GetTerLocation", this::getTerLocation);
		methods.put("GetLastTrackDetails", this::getLastTrackDetails);
		methods.put("EditTerName", this::editTerName);
		methods.put("SetTerTag", this::setTerTag);
		methods.put("GetTerTags", this::getTerTags);
		methods.put("GetSingleTertag", this::getSingleTertag);
		methods.put("GetTerSoftVerNo", this::getTerSoftVerNo);
		methods.put("FanceOnOff", this::fanceOnOff);
		methods.put("GetElectronFanceTerTag", this::getElectronFanceTerTag);
		methods.put("UpdatePassWord", this::updatePassWord);
		methods.put("GetTerDetails", this::getTerDetails);
		methods.put("GetFence", this::getFence);
		methods.put("AddFence", a -> saveFence(a, true));
		methods.put("UpdateFence", a -> saveFence(a, false));
		methods.put("GetTotalMileage", this::getTotalMileage);
		methods.put("GetStayStations", a -> stayRows(a, false));
		methods.put("GetStayStationsCount", a -> stayRows(a, true));
		methods.put("GetTerStatisSpeeds", a -> speedRows(a, false));
		methods.put("GetTerStatisSpeedsCount", a -> speedRows(a, true));
		methods.put("GetFenceAlarms", a -> alarmRows(a, true, false));
		methods.put("GetFenceAlarmsCount", a -> alarmRows(a, true, true));
		methods.put("GetAlarms", a -> alarmRows(a, false, false));
		methods.put("GetAlarmsCount", a -> alarmRows(a, false, true));
		methods.put("GetTrackDetails", this::getTrackDetails);
		methods.put("GetVersion", this::getVersion);
	}

	/************************** 身份与范围 **************************/

	/** 请求到此为止：text 是回复正文，由 TrackingServer.handle 回给应用 */
	static final class Reply extends RuntimeException {
		final String text;

		Reply(String text) {
			super(text, null, false, false);
			this.text = text;
		}
	}

	/** 登录身份：账号，或用 IMEI 登录的设备 */
	private static final class Who {
		User user;
		Device device;
	}

	private Who auth(String name, String pwd) {
		if (name == null || pwd == null) {
			return null;
		}
		Who w = new Who();
		User u = db.users.get(name);
		if (u != null && u.password.equals(pwd)) {
			w.user = u;
			return w;
		}
		Device d = byImei(name);
		if (u == null && d != null && d.password.equals(pwd)) {
			w.device = d;
			return w;
		}
		return null;
	}

	/** userName、passWord 的身份；不对时回复 fail 加“用户名或密码错误” */
	private Who who(Map<String, String> a, String fail) {
		Who w = auth(a.get("userName"), a.get("passWord"));
		if (w == null) {
			throw new Reply(Json.status(false, fail + BAD_LOGIN));
		}
		return w;
	}

	/** 身份可见的、参数 key（IMEI 或 TerId）所指的设备；登录不对时同 who，查不到设备时回复 none */
	private Device device(Map<String, String> a, String key, String fail, String none) {
		Device d = find(who(a, fail), key, a.get(key));
		if (d == null) {
			throw new Reply(none);
		}
		return d;
	}

	/** userId 是 rootId 本身或其下级账号 */
	private boolean inTree(int rootId, int userId) {
		for (int guard = 0; guard < 100; guard++) {
			if (userId == rootId) {
				return true;
			}
			User u = userById(userId);
			if (u == null || u.parentId == 0) {
				return false;
			}
			userId = u.parentId;
		}
		return false;
	}

	private User userById(int id) {
		for (User u : db.users.values()) {
			if (u.id == id) {
				return u;
			}
		}
		return null;
	}

	/** 身份能看到的设备：设备登录只有自己；账号是自己和下级账号的设备 */
	private List<Device> scope(Who w, int rootId) {
		List<Device> list = new ArrayList<Device>();
		for (Device d : db.devices.values()) {
			if (w.device != null ? d == w.device : inTree(rootId, d.ownerId)) {
				list.add(d);
			}
		}
		return list;
	}

	private List<Device> scope(Who w) {
		return scope(w, w.user != null ? w.user.id : 0);
	}

	private Device byImei(String imei) {
		for (Device d : db.devices.values()) {
			if (d.imei.equals(imei)) {
				return d;
			}
		}
		return null;
	}

	/** 身份可见范围内的设备：key 为 imeiNo 时按 IMEI，否则按 TerId */
	private Device find(Who w, String key, String id) {
		for (Device d : scope(w)) {
			if (id != null && (key.equals("imeiNo") ? d.imei : String.valueOf(d.terId)).equals(id.trim())) {
				return d;
			}
		}
		return null;
	}

	private static int toInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	/** 解析不了时为 NaN */
	private static double toDouble(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (RuntimeException e) {
			return Double.NaN;
		}
	}

	private static String num(double v) {
		if (v == Math.rint(v) && Math.abs(v) < 1e15) {
			return String.valueOf((long) v);
		}
		return String.valueOf(v);
	}

	/** 按 page（从 0 起）和 pageSize 取一页 */
	private static <T> List<T> page(List<T> all, Map<String, String> a) {
		int size = toInt(a.get("pageSize"), 10);
		int page = toInt(a.get("page"), 0);
		if (size <= 0) {
			size = 10;
		}
		if (page < 0) {
			page = 0;
		}
		int from = (int) Math.min((long) page * size, all.size());
		return all.subList(from, Math.min(from + size, all.size()));
	}

	/************************** 登录与设备列表 **************************/

	/** 账号登录回 user_id；IMEI 登录回 user_id 0 和 terID */
	private String userLogin(Map<String, String> a) {
		Who w = auth(a.get("userName"), a.get("userPwd"));
		if (w == null) {
			return Json.status(false, "登录失败，" + BAD_LOGIN);
		}
		if (w.user != null) {
			return Json.data(Json.obj("status", "1", "msg", "登录成功", "user_id", String.valueOf(w.user.id)));
		}
		return Json.data(Json.obj("status", "1", "msg", "登录成功", "user_id", "0", "terID",
				String.valueOf(w.device.terId)));
	}

	/** 按 order 过滤并排序：0 默认，1 时间，2 名称，3 行驶，4 静止，5 离线，6 关注，7 过期，-1 按 condition 搜索 */
	private List<Device> listed(Map<String, String> a, String userIdKey) {
		Who w = who(a, "查询出错，");
		int root = w.user != null ? w.user.id : 0;
		String uid = a.get(userIdKey);
		if (w.user != null && uid != null && !uid.trim().isEmpty()) {
			root = toInt(uid, -1);
			if (!inTree(w.user.id, root)) {
				throw new Reply(Json.status(false, "查询出错，无权查看该账号"));
			}
		}
		int order = toInt(a.get("order"), 0);
		String cond = a.get("condition") == null ? "" : a.get("condition").trim().toLowerCase();
		Predicate<Device> keep;
		switch (order) {
		case 3:
			keep = d -> "行驶".equals(d.status);
			break;
		case 4:
			keep = d -> "静止".equals(d.status);
			break;
		case 5:
			keep = d -> "离线".equals(d.status);
			break;
		case 6:
			keep = d -> d.follow;
			break;
		case 7:
			keep = d -> d.expirationDt < System.currentTimeMillis();
			break;
		case -1:
			keep = d -> d.name.toLowerCase().contains(cond) || d.imei.contains(cond);
			break;
		default:
			keep = d -> true;
		}
		List<Device> list = new ArrayList<Device>();
		for (Device d : scope(w, root)) {
			if (keep.test(d)) {
				list.add(d);
			}
		}
		if (order == 1) {// 列表行显示的时间（LastCmdDt）最近的在前
			list.sort(Comparator.comparingLong((Device d) -> d.lastCmdDt).reversed());
		} else if (order == 2) {
			list.sort(Comparator.comparing((Device d) -> d.name));
		}
		return list;
	}

	private String getTerInfos(Map<String, String> a) {
		return rows(page(listed(a, "userid"), a), d -> {
			Record alarm = null;
			for (Record r : db.alarms) {
				if (r.terId == d.terId && (alarm == null || r.time > alarm.time)) {
					alarm = r;
				}
			}
			return Json.obj("TerId", String.valueOf(d.terId), "ImeiNo", d.imei, "TerName", d.name,
					"TerType", String.valueOf(d.typeId), "TerTypeName", d.typeName,
					"Lat", num(d.lat), "Lon", num(d.lon), "Address", d.address,
					"LocateType", String.valueOf(d.locateType), "Rate", num(d.rate),
					"PowerRate", String.valueOf(d.powerRate), "TerUseStatuse", d.status,
					"Follow", d.follow ? "已关注" : "未关注",
					"AlarmContent", alarm == null ? "" : alarm.text,
					"AlarmDt", alarm == null ? "" : Store.fmt(alarm.time),
					"CreateDt", Store.fmt(d.createDt), "ExpirationDT", Store.fmt(d.expirationDt),
					"LastCmdDt", Store.fmt(d.lastCmdDt), "StopDt", Store.fmt(d.stopDt));
		}, NONE);
	}

	/** count 是过滤后的设备数，onlineCount 是其中行驶、静止、在线的 */
	private String getTerInfosCount(Map<String, String> a) {
		List<Device> list = listed(a, "userId");
		int online = 0;
		for (Device d : list) {
			if ("行驶".equals(d.status) || "静止".equals(d.status) || "在线".equals(d.status)) {
				online++;
			}
		}
		return Json.data(Json.obj("status", "1", "msg", "查询成功", "count", String.valueOf(list.size()),
				"onlineCount", String.valueOf(online)));
	}

	private String terFollow(Map<String, String> a) {
		Device d = device(a, "terId", "关注失败，", Json.status(false, "关注失败，设备不存在"));
		d.follow = "1".equals(a.get("follow"));
		return Json.status(true, d.follow ? "关注成功" : "取消关注成功");
	}

	/** 下级账号树：[{"UserId","UserName","Children":[...]}] */
	private String getNextAccounts(Map<String, String> a) {
		Who w = who(a, "查询异常，");
		if (w.user == null) {
			return Json.status(false, "没有查到下级账号");
		}
		int root = toInt(a.get("userId"), w.user.id);
		if (!inTree(w.user.id, root)) {
			return Json.status(false, "查询异常，无权查看该账号");
		}
		String tree = children(root);
		if (tree.equals("[]")) {
			return Json.status(false, "没有查到下级账号");
		}
		return tree;
	}

	private String children(int parentId) {
		List<String> items = new ArrayList<String>();
		for (User u : db.users.values()) {
			if (u.parentId == parentId && u.id != parentId) {
				String o = Json.obj("UserId", String.valueOf(u.id), "UserName", u.name);
				items.add(o.substring(0, o.length() - 1) + ",\"Children\":" + children(u.id) + "}");
			}
		}
		return Json.arr(items);
	}

	/************************** 位置 **************************/

	private String location(Device d, double lat, double lon, long time, double rate) {
		return Json.obj("TerId", String.valueOf(d.terId), "ImeiNo", d.imei, "TerName", d.name,
				"Lat", num(lat), "Lon", num(lon), "Address", d.address,
				"LocateType", String.valueOf(d.locateType), "StopDt", Store.fmt(time), "Rate", num(rate),
				"Mileage", num(d.mileage), "GSMRate", String.valueOf(d.gsmRate),
				"GPSRate", String.valueOf(d.gpsRate), "PowerRate", String.valueOf(d.powerRate),
				"TerUseStatuse", d.status, "Bigdipper", d.bigdipper);
	}

	/** 设备当前位置；查不到设备时为文本 null */
	private String getTerLocation(Map<String, String> a) {
		Device d = device(a, "imeiNo", "", "null");
		return location(d, d.lat, d.lon, d.stopDt, d.rate);
	}

	/** 设备最后一个轨迹点（位置、时间、速度）；没有轨迹点时为文本 null */
	private String getLastTrackDetails(Map<String, String> a) {
		Device d = device(a, "terid", "", "null");
		Record last = null;
		for (Record r : db.tracks) {
			if (r.terId == d.terId && r.time <= System.currentTimeMillis()
					&& (last == null || r.time >= last.time)) {
				last = r;
			}
		}
		return last == null ? "null" : location(d, last.lat, last.lon, last.time, last.value);
	}

	/************************** 设备名称与标签 **************************/

	private String editTerName(Map<String, String> a) {
		Device d = device(a, "terId", "修改失败，", Json.status(false, "修改失败，设备不存在"));
		String name = a.get("terName") == null ? "" : a.get("terName").trim();
		if (name.isEmpty()) {
			return Json.status(false, "修改失败，名称不能为空");
		}
		d.name = name;
		return Json.status(true, "修改成功");
	}

	private static String terTagId(Device d, Tag t) {
		return String.valueOf(d.terId * 100000L + t.code);
	}

	/**
	 * tagInfo 是 [{"ImeiNo","TagValue","TagCode","CmdValue"},...]。先全部检查再一起改；
	 * TagValue 为空的（只发指令不带值）不改原值。标签记下 CmdValue，设备的 LastCmdDt 记为现在。
	 */
	private String setTerTag(Map<String, String> a) {
		Who w = who(a, "设置失败，");
		String info = a.get("tagInfo") == null ? "" : a.get("tagInfo");
		List<Object[]> changes = new ArrayList<Object[]>();
		for (String part : info.split("\\{")) {
			String imei = Json.field(part, "ImeiNo");
			String code = Json.field(part, "TagCode");
			if (imei == null || code == null) {
				continue;
			}
			if (!Json.closed(part)) {// 少了引号或“}”，平台解析不了
				return Json.status(false, "设置失败，标签信息格式不对");
			}
			Device d = find(w, "imeiNo", imei);
			if (d == null) {
				return Json.status(false, "设置失败，设备不存在");
			}
			Tag t = d.tags.get(toInt(code, -1));
			if (t == null) {
				return Json.status(false, "设置失败，设备没有该标签");
			}
			changes.add(new Object[] { d, t, Json.field(part, "TagValue"), Json.field(part, "CmdValue") });
		}
		if (changes.isEmpty()) {
			return Json.status(false, "设置失败，没有标签信息");
		}
		for (Object[] c : changes) {
			String v = (String) c[2];
			if (v != null && !v.isEmpty()) {
				((Tag) c[1]).value = v;
			}
			((Tag) c[1]).cmd = (String) c[3];
			((Device) c[0]).lastCmdDt = System.currentTimeMillis();
		}
		return Json.status(true, "设置成功");
	}

	/** 设备 terId 的标签 code 最近收到的指令，没有时为 null */
	String cmd(int terId, int code) {
		Tag t = db.devices.get(terId).tags.get(code);
		return t == null ? null : t.cmd;
	}

	private String getTerTags(Map<String, String> a) {
		Device d = device(a, "imeiNo", "获取设备失败，", Json.status(false, "获取设备失败，设备不存在"));
		List<String> items = new ArrayList<String>();
		for (Tag t : d.tags.values()) {
			items.add(Json.obj("TerTagId", terTagId(d, t), "TagCode", String.valueOf(t.code),
					"TagName", t.name, "TagValue", t.value));
		}
		return items.isEmpty() ? Json.status(false, "没有查到数据") : Json.arr(items);
	}

	private String tagObject(Device d, Tag t) {
		return Json.obj("TerTagId", terTagId(d, t), "ImeiNo", d.imei, "TagCode", String.valueOf(t.code),
				"TagName", t.name, "TagValue", t.value);
	}

	/** 一个标签的当前值 {"TerTagId","ImeiNo","TagCode","TagName","TagValue"} */
	private String getSingleTertag(Map<String, String> a) {
		Device d = device(a, "imeiNo", "", NONE);
		Tag t = d.tags.get(toInt(a.get("tagCode"), -1));
		return t == null ? NONE : tagObject(d, t);
	}

	private String getTerSoftVerNo(Map<String, String> a) {
		Device d = device(a, "imeiNo", "", NONE);
		if (d.verNo == null || d.verNo.isEmpty()) {
			return NONE;
		}
		return Json.data(Json.obj("status", "1", "msg", "查询成功", "VerNo", d.verNo));
	}

	/** 开关类标签置 0 或 1（按 terId、tagCode） */
	private String fanceOnOff(Map<String, String> a) {
		Device d = device(a, "terId", "设置失败，", Json.status(false, "设置失败，设备没有该标签"));
		Tag t = d.tags.get(toInt(a.get("tagCode"), -1));
		if (t == null) {
			return Json.status(false, "设置失败，设备没有该标签");
		}
		t.value = a.get("tagValue");
		d.lastCmdDt = System.currentTimeMillis();
		return Json.status(true, "设置成功");
	}

	/** 设备的电子围栏开关标签：terTagId 对得上的那个，否则代码 1071 的 */
	private String getElectronFanceTerTag(Map<String, String> a) {
		Device d = device(a, "imeiNo", "", NONE);
		Tag found = d.tags.get(FENCE_SWITCH);
		for (Tag t : d.tags.values()) {
			if (terTagId(d, t).equals(a.get("terTagId"))) {
				found = t;
			}
		}
		return found == null ? NONE : tagObject(d, found);
	}

	/************************** 密码与设备资料 **************************/

	/** 账号或设备（IMEI 登录）改密码，之后新密码才能登录 */
	private String updatePassWord(Map<String, String> a) {
		Who w = auth(a.get("userName"), a.get("oldPassWord"));
		if (w == null) {
			return Json.status(false, "修改失败，原密码错误");
		}
		String uid = a.get("userId");
		if (w.user != null && uid != null && !uid.trim().isEmpty() && toInt(uid, -1) != w.user.id) {
			return Json.status(false, "修改失败，用户信息不符");
		}
		String pwd = a.get("newPassWord");
		if (pwd == null || pwd.isEmpty()) {
			return Json.status(false, "修改失败，新密码不能为空");
		}
		if (w.user != null) {
			w.user.password = pwd;
		} else {
			w.device.password = pwd;
		}
		return Json.status(true, "密码修改成功");
	}

	/** 设备资料；GuardianNo 是标签 1001（设置主号）的值 */
	private String getTerDetails(Map<String, String> a) {
		Device d = device(a, "imeiNo", "", NONE);
		Tag g = d.tags.get(GUARDIAN);
		return Json.obj("TerId", String.valueOf(d.terId), "ImeiNo", d.imei, "TerName", d.name,
				"TerTypeID", String.valueOf(d.typeId), "TerType", d.typeName,
				"RegDt", Store.fmt(d.regDt), "ExpirationDt", Store.fmt(d.expirationDt),
				"GuardianNo", g == null ? "" : g.value, "SimNo", d.simNo, "ContactTel", d.contactTel);
	}

	/************************** 电子围栏 **************************/

	/** 设备的围栏 [{"ImeiNo","FenceName","Radius","Loction"}]，Loction 为“纬度,经度” */
	private String getFence(Map<String, String> a) {
		Device d = byImei(a.get("imeiNo") == null ? "" : a.get("imeiNo").trim());
		List<String> items = new ArrayList<String>();
		if (d != null) {
			for (Fence f : d.fences) {
				items.add(Json.obj("ImeiNo", d.imei, "FenceName", f.name, "Radius", num(f.radius),
						"Loction", num(f.lat) + "," + num(f.lon)));
			}
		}
		return Json.arr(items);
	}

	/** 添加（add）围栏，或修改名为 oldFenceName 的围栏；回复 {"status","msg"} */
	private String saveFence(Map<String, String> a, boolean add) {
		String act = add ? "添加" : "修改";
		String err = fenceError(a, add);
		return Json.obj("status", err == null ? "1" : "0", "msg", act + (err == null ? "成功" : "失败，" + err));
	}

	/** 按请求添加或修改围栏；不成时返回原因。设备按 imeiNo，没有时按 terId */
	private String fenceError(Map<String, String> a, boolean add) {
		Who w = auth(a.get("userName"), a.get("passWord"));
		if (w == null) {
			return BAD_LOGIN;
		}
		String imei = a.get("imeiNo");
		Device d = imei == null || imei.trim().isEmpty() ? find(w, "terId", a.get("terId")) : find(w, "imeiNo", imei);
		if (d == null) {
			return "设备不存在";
		}
		Fence f = add ? new Fence() : null;
		for (Fence old : d.fences) {
			if (old.name.equals(a.get("oldFenceName"))) {
				f = old;
			}
		}
		if (f == null) {
			return "围栏不存在";
		}
		String name = a.get("fenceName") == null ? "" : a.get("fenceName").trim();
		double lat = toDouble(a.get("lat")), lon = toDouble(a.get("lon")), radius = toDouble(a.get("radius"));
		if (name.isEmpty()) {
			return "围栏名称不能为空";
		}
		if (Double.isNaN(lat) || Double.isNaN(lon)) {
			return "围栏位置不正确";
		}
		if (!(radius > 0)) {
			return "围栏半径不正确";
		}
		if (add) {
			d.fences.add(f);
		}
		f.name = name;
		f.lat = lat;
		f.lon = lon;
		f.radius = radius;
		return null;
	}

	/************************** 统计与报警表 **************************/

	/** 设备的记录，可按时间段过滤（start/end 为 -1 时不限），新的在前 */
	private static List<Record> of(List<Record> all, Device d, long start, long end, Predicate<Record> more) {
		List<Record> list = new ArrayList<Record>();
		for (Record r : all) {
			if (r.terId == d.terId && (start < 0 || r.time >= start) && (end < 0 || r.time <= end)
					&& more.test(r)) {
				list.add(r);
			}
		}
		list.sort(Comparator.comparingLong((Record r) -> r.time).reversed());
		return list;
	}

	/** 各条的数组；一条都没有时回复 none */
	private static <T> String rows(List<T> list, Function<T, String> row, String none) {
		List<String> items = new ArrayList<String>();
		for (T t : list) {
			items.add(row.apply(t));
		}
		return items.isEmpty() ? none : Json.arr(items);
	}

	/** 表格：count 时回复条数，否则回复 page、pageSize 这一页 */
	private static String table(List<Record> list, Map<String, String> a, boolean count, Function<Record, String> row) {
		if (count) {
			return Json.data(Json.obj("status", "1", "msg", "查询成功", "count", String.valueOf(list.size())));
		}
		return rows(page(list, a), row, NONE);
	}

	/** 起止时间（yyyy-MM-dd HH:mm:ss）；解析不了时回复 bad */
	private static long[] window(String start, String end, String bad) {
		long s = Store.parseDate(start), e = Store.parseDate(end);
		if (s < 0 || e < 0) {
			throw new Reply(bad);
		}
		return new long[] { s, e };
	}

	/** 时间段内的里程之和 {"TerName","ImeiNo","TotalMileage"} */
	private String getTotalMileage(Map<String, String> a) {
		Device d = device(a, "terid", "", NONE);
		long[] t = window(a.get("startTime"), a.get("endTime"), BAD_TIME);
		double km = 0;
		for (Record r : of(db.mileages, d, t[0], t[1], r -> true)) {
			km += r.value;
		}
		return Json.obj("TerName", d.name, "ImeiNo", d.imei, "TotalMileage", String.format("%.2f", km));
	}

	/** 停靠时长文本，如 2小时15分 */
	private static String minutes(double m) {
		long n = Math.round(m);
		return n >= 60 ? (n / 60) + "小时" + (n % 60) + "分" : n + "分";
	}

	private String stayRows(Map<String, String> a, boolean count) {
		Device d = device(a, "terId", "", NONE);
		long[] t = window(a.get("startTime"), a.get("endTime"), BAD_TIME);
		List<Record> list = of(db.stays, d, t[0], t[1], r -> true);
		return table(list, a, count, r -> Json.obj("ImeiNo", d.imei, "TerName", d.name,
				"CreateDt", Store.fmt(r.time), "StayTime", minutes(r.value), "CnAddress", r.address));
	}

	private String speedRows(Map<String, String> a, boolean count) {
		Device d = device(a, "terId", "", NONE);
		List<Record> list = of(db.speeds, d, -1, -1, r -> true);
		return table(list, a, count, r -> Json.obj("ImeiNo", d.imei, "TerName", d.name,
				"AverageRate", num(r.value), "SpeedStratDt", Store.fmt(r.time), "CnAddress", r.address));
	}

	/** 报警：fence 只要围栏报警（不限时间）；否则全部报警，按 startDate、endDate */
	private String alarmRows(Map<String, String> a, boolean fence, boolean count) {
		Device d = device(a, "imeiNo", "", NONE);
		long[] t = fence ? new long[] { -1, -1 } : window(a.get("startDate"), a.get("endDate"), BAD_TIME);
		List<Record> list = of(db.alarms, d, t[0], t[1], r -> !fence || "fence".equals(r.kind));
		return table(list, a, count, r -> Json.obj("ImeiNo", d.imei, "TerName", d.name,
				"TerAlarmContent", r.text, "CreateDt", Store.fmt(r.time), "CnAddress", r.address,
				"StayTime", ""));
	}

	/************************** 轨迹与版本 **************************/

	/** 时间段内的轨迹点，按时间先后 [{"Lat","Lon","GPSTime"}]，没有时为“没有查询到数据” */
	private String getTrackDetails(Map<String, String> a) {
		Device d = device(a, "imeiNo", "", NO_DATA);
		long[] t = window(a.get("startTime"), a.get("endTime"), NO_DATA);
		List<Record> list = of(db.tracks, d, t[0], t[1], r -> true);
		Collections.reverse(list);
		return rows(list, r -> Json.obj("Lat", num(r.lat), "Lon", num(r.lon), "GPSTime", Store.fmt(r.time)), NO_DATA);
	}

	private String getVersion(Map<String, String> a) {
		return Json.obj("VersionCode", String.valueOf(db.versionCode), "Path", db.versionPath);
	}

	/** 安装包下载：内容由版本信息生成 */
	byte[] apk() {
		return ("安装包 VersionCode=" + db.versionCode + "\n").getBytes(java.nio.charset.StandardCharsets.UTF_8);
	}

	String apkPath() {
		return db.versionPath;
	}
}
