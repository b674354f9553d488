/*
 * 定位平台 Web 服务替身（stubs/server）的各个方法：每个方法按请求参数读写内存数据（Store），
 * 回复应用里调用方解析的形状。方法名、参数名和回复字段取自应用的调用处。
 */
package stubserver;

import java.util.ArrayList;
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
		methods.put("AddFence", this::addFence);
		methods.put("UpdateFence", this::updateFence);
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

	private Who auth(Map<String, String> a) {
		return auth(a.get("userName"), a.get("passWord"));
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

	/** 身份可见范围内 IMEI 或 TerId 对应的设备 */
	private Device find(Who w, String imei, String terId) {
		for (Device d : scope(w)) {
			if ((imei != null && d.imei.equals(imei.trim()))
					|| (imei == null && terId != null && String.valueOf(d.terId).equals(terId.trim()))) {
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

	private static String count(int n) {
		return Json.data(Json.obj("status", "1", "msg", "查询成功", "count", String.valueOf(n)));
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
	private List<Device> listed(Map<String, String> a, String userIdKey, String[] err) {
		Who w = auth(a);
		if (w == null) {
			err[0] = "查询出错，" + BAD_LOGIN;
			return null;
		}
		int root = w.user != null ? w.user.id : 0;
		String uid = a.get(userIdKey);
		if (w.user != null && uid != null && !uid.trim().isEmpty()) {
			root = toInt(uid, -1);
			if (!inTree(w.user.id, root)) {
				err[0] = "查询出错，无权查看该账号";
				return null;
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
		if (order == 1) {// 最近定位时间在前
			list.sort(Comparator.comparingLong((Device d) -> d.stopDt).reversed());
		} else if (order == 2) {
			list.sort(Comparator.comparing((Device d) -> d.name));
		}
		return list;
	}

	private String getTerInfos(Map<String, String> a) {
		String[] err = new String[1];
		List<Device> list = listed(a, "userid", err);
		if (list == null) {
			return Json.status(false, err[0]);
		}
		list = page(list, a);
		if (list.isEmpty()) {
			return Json.status(false, NO_DATA);
		}
		List<String> items = new ArrayList<String>();
		for (Device d : list) {
			Record alarm = null;
			for (Record r : db.alarms) {
				if (r.terId == d.terId && (alarm == null || r.time > alarm.time)) {
					alarm = r;
				}
			}
			items.add(Json.obj("TerId", String.valueOf(d.terId), "ImeiNo", d.imei, "TerName", d.name,
					"TerType", String.valueOf(d.typeId), "TerTypeName", d.typeName,
					"Lat", num(d.lat), "Lon", num(d.lon), "Address", d.address,
					"LocateType", String.valueOf(d.locateType), "Rate", num(d.rate),
					"PowerRate", String.valueOf(d.powerRate), "TerUseStatuse", d.status,
					"Follow", d.follow ? "已关注" : "未关注",
					"AlarmContent", alarm == null ? "" : alarm.text,
					"AlarmDt", alarm == null ? "" : Store.fmt(alarm.time),
					"CreateDt", Store.fmt(d.createDt), "ExpirationDT", Store.fmt(d.expirationDt),
					"LastCmdDt", Store.fmt(d.lastCmdDt), "StopDt", Store.fmt(d.stopDt)));
		}
		return Json.arr(items);
	}

	/** count 是过滤后的设备数，onlineCount 是其中行驶、静止、在线的 */
	private String getTerInfosCount(Map<String, String> a) {
		String[] err = new String[1];
		List<Device> list = listed(a, "userId", err);
		if (list == null) {
			return Json.status(false, err[0]);
		}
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
		Who w = auth(a);
		if (w == null) {
			return Json.status(false, "关注失败，" + BAD_LOGIN);
		}
		Device d = find(w, null, a.get("terId"));
		String f = a.get("follow");
		if (d == null || !("1".equals(f) || "0".equals(f))) {
			return Json.status(false, d == null ? "关注失败，设备不存在" : "关注失败，参数错误");
		}
		d.follow = "1".equals(f);
		return Json.status(true, d.follow ? "关注成功" : "取消关注成功");
	}

	/** 下级账号树：[{"UserId","UserName","ParentId","Children":[...]}] */
	private String getNextAccounts(Map<String, String> a) {
		Who w = auth(a);
		if (w == null || w.user == null) {
			return Json.status(false, w == null ? "查询异常，" + BAD_LOGIN : "没有查到下级账号");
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
				String o = Json.obj("UserId", String.valueOf(u.id), "UserName", u.name, "ParentId",
						String.valueOf(parentId));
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
		Who w = auth(a);
		if (w == null) {
			return Json.status(false, BAD_LOGIN);
		}
		Device d = find(w, a.get("imeiNo"), null);
		return d == null ? "null" : location(d, d.lat, d.lon, d.stopDt, d.rate);
	}

	/** 设备最后一个轨迹点（位置、时间、速度）；没有轨迹点时为文本 null */
	private String getLastTrackDetails(Map<String, String> a) {
		Who w = auth(a);
		if (w == null) {
			return Json.status(false, BAD_LOGIN);
		}
		Device d = find(w, null, a.get("terid"));
		Record last = null;
		for (Record r : db.tracks) {
			if (d != null && r.terId == d.terId && r.time <= System.currentTimeMillis()
					&& (last == null || r.time >= last.time)) {
				last = r;
			}
		}
		return last == null ? "null" : location(d, last.lat, last.lon, last.time, last.value);
	}

	/************************** 设备名称与标签 **************************/

	private String editTerName(Map<String, String> a) {
		Who w = auth(a);
		if (w == null) {
			return Json.status(false, "修改失败，" + BAD_LOGIN);
		}
		Device d = find(w, null, a.get("terId"));
		String name = a.get("terName") == null ? "" : a.get("terName").trim();
		if (d == null || name.isEmpty()) {
			return Json.status(false, d == null ? "修改失败，设备不存在" : "修改失败，名称不能为空");
		}
		d.name = name;
		return Json.status(true, "修改成功");
	}

	private static String terTagId(Device d, Tag t) {
		return String.valueOf(d.terId * 100000L + t.code);
	}

	/**
	 * tagInfo 是 [{"ImeiNo","TagValue","TagCode","CmdValue"},...]。先全部检查再一起改；
	 * TagValue 为空的（只发指令不带值）不改原值。设备的 LastCmdDt 记为现在。
	 */
	private String setTerTag(Map<String, String> a) {
		Who w = auth(a);
		if (w == null) {
			return Json.status(false, "设置失败，" + BAD_LOGIN);
		}
		String info = a.get("tagInfo") == null ? "" : a.get("tagInfo");
		List<Object[]> changes = new ArrayList<Object[]>();
		for (String part : info.split("\\{")) {
			String imei = Json.field(part, "ImeiNo");
			String code = Json.field(part, "TagCode");
			if (imei == null || code == null) {
				continue;
			}
			Device d = find(w, imei, null);
			if (d == null) {
				return Json.status(false, "设置失败，设备不存在");
			}
			Tag t = d.tags.get(toInt(code, -1));
			if (t == null) {
				return Json.status(false, "设置失败，设备没有该标签");
			}
			changes.add(new Object[] { d, t, Json.field(part, "TagValue") });
		}
		if (changes.isEmpty()) {
			return Json.status(false, "设置失败，没有标签信息");
		}
		for (Object[] c : changes) {
			String v = (String) c[2];
			if (v != null && !v.isEmpty()) {
				((Tag) c[1]).value = v;
			}
			((Device) c[0]).lastCmdDt = System.currentTimeMillis();
		}
		return Json.status(true, "设置成功");
	}

	private String getTerTags(Map<String, String> a) {
		Who w = auth(a);
		if (w == null) {
			return Json.status(false, "获取设备失败，" + BAD_LOGIN);
		}
		Device d = find(w, a.get("imeiNo"), null);
		if (d == null) {
			return Json.status(false, "获取设备失败，设备不存在");
		}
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
		Who w = auth(a);
		if (w == null) {
			return Json.status(false, BAD_LOGIN);
		}
		Device d = find(w, a.get("imeiNo"), null);
		Tag t = d == null ? null : d.tags.get(toInt(a.get("tagCode"), -1));
		return t == null ? Json.status(false, NO_DATA) : tagObject(d, t);
	}

	private String getTerSoftVerNo(Map<String, String> a) {
		Who w = auth(a);
		if (w == null) {
			return Json.status(false, BAD_LOGIN);
		}
		Device d = find(w, a.get("imeiNo"), null);
		if (d == null || d.verNo == null || d.verNo.isEmpty()) {
			return Json.status(false, NO_DATA);
		}
		return Json.data(Json.obj("status", "1", "msg", "查询成功", "VerNo", d.verNo));
	}

	/** 开关类标签置 0 或 1（按 terId、tagCode） */
	private String fanceOnOff(Map<String, String> a) {
		Who w = auth(a);
		if (w == null) {
			return Json.status(false, "设置失败，" + BAD_LOGIN);
		}
		Device d = find(w, null, a.get("terId"));
		Tag t = d == null ? null : d.tags.get(toInt(a.get("tagCode"), -1));
		String v = a.get("tagValue");
		if (t == null || !("0".equals(v) || "1".equals(v))) {
			return Json.status(false, t == null ? "设置失败，设备没有该标签" : "设置失败，参数错误");
		}
		t.value = v;
		d.lastCmdDt = System.currentTimeMillis();
		return Json.status(true, "设置成功");
	}

	/** 设备的电子围栏开关标签：terTagId 对得上的那个，否则代码 1071 的 */
	private String getElectronFanceTerTag(Map<String, String> a) {
		Who w = auth(a);
		if (w == null) {
			return Json.status(false, BAD_LOGIN);
		}
		Device d = find(w, a.get("imeiNo"), null);
		if (d == null) {
			return Json.status(false, NO_DATA);
		}
		Tag found = d.tags.get(FENCE_SWITCH);
		for (Tag t : d.tags.values()) {
			if (terTagId(d, t).equals(a.get("terTagId"))) {
				found = t;
			}
		}
		return found == null ? Json.status(false, NO_DATA) : tagObject(d, found);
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
		Who w = auth(a);
		if (w == null) {
			return Json.status(false, BAD_LOGIN);
		}
		Device d = find(w, a.get("imeiNo"), null);
		if (d == null) {
			return Json.status(false, NO_DATA);
		}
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

	private static String fenceReply(boolean ok, String msg) {
		return Json.obj("status", ok ? "1" : "0", "msg", msg);
	}

	/** 检查名称、坐标和半径；不对时返回失败原因 */
	private static String checkFence(Device d, Fence old, String name, String lat, String lon, String radius,
			Fence into) {
		if (name == null || name.trim().isEmpty()) {
			return "围栏名称不能为空";
		}
		for (Fence f : d.fences) {
			if (f != old && f.name.equals(name.trim())) {
				return "围栏名称已存在";
			}
		}
		try {
			into.lat = Double.parseDouble(lat.trim());
			into.lon = Double.parseDouble(lon.trim());
		} catch (RuntimeException e) {
			return "围栏位置不正确";
		}
		if (Math.abs(into.lat) > 90 || Math.abs(into.lon) > 180) {
			return "围栏位置不正确";
		}
		try {
			into.radius = Double.parseDouble(radius.trim());
		} catch (RuntimeException e) {
			return "围栏半径不正确";
		}
		if (!(into.radius > 0)) {
			return "围栏半径不正确";
		}
		into.name = name.trim();
		return null;
	}

	private String addFence(Map<String, String> a) {
		Who w = auth(a);
		if (w == null) {
			return fenceReply(false, "添加失败，" + BAD_LOGIN);
		}
		String imei = a.get("imeiNo");
		Device d = find(w, imei == null || imei.trim().isEmpty() ? null : imei, a.get("terId"));
		if (d == null) {
			return fenceReply(false, "添加失败，设备不存在");
		}
		Fence f = new Fence();
		String err = checkFence(d, null, a.get("fenceName"), a.get("lat"), a.get("lon"), a.get("radius"), f);
		if (err != null) {
			return fenceReply(false, "添加失败，" + err);
		}
		d.fences.add(f);
		return fenceReply(true, "添加成功");
	}

	private String updateFence(Map<String, String> a) {
		Who w = auth(a);
		if (w == null) {
			return fenceReply(false, "修改失败，" + BAD_LOGIN);
		}
		Device d = find(w, a.get("imeiNo"), null);
		if (d == null) {
			return fenceReply(false, "修改失败，设备不存在");
		}
		Fence old = null;
		for (Fence f : d.fences) {
			if (f.name.equals(a.get("oldFenceName"))) {
				old = f;
			}
		}
		if (old == null) {
			return fenceReply(false, "修改失败，围栏不存在");
		}
		Fence f = new Fence();
		String err = checkFence(d, old, a.get("fenceName"), a.get("lat"), a.get("lon"), a.get("radius"), f);
		if (err != null) {
			return fenceReply(false, "修改失败，" + err);
		}
		old.name = f.name;
		old.lat = f.lat;
		old.lon = f.lon;
		old.radius = f.radius;
		return fenceReply(true, "修改成功");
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

	/** 表格的一页：空时为“没有查询到数据” */
	private static String rows(List<Record> list, Map<String, String> a, Function<Record, String> row) {
		List<String> items = new ArrayList<String>();
		for (Record r : page(list, a)) {
			items.add(row.apply(r));
		}
		return items.isEmpty() ? Json.status(false, NO_DATA) : Json.arr(items);
	}

	/** 起止时间都要能解析，否则返回 null */
	private static long[] window(String start, String end) {
		long s = Store.parseDate(start, false), e = Store.parseDate(end, true);
		return s < 0 || e < 0 ? null : new long[] { s, e };
	}

	/** 时间段内的里程之和 {"TerName","ImeiNo","TotalMileage"} */
	private String getTotalMileage(Map<String, String> a) {
		Who w = auth(a);
		if (w == null) {
			return Json.status(false, BAD_LOGIN);
		}
		Device d = find(w, null, a.get("terid"));
		long[] t = window(a.get("startTime"), a.get("endTime"));
		if (d == null || t == null) {
			return Json.status(false, d == null ? NO_DATA : "时间格式不正确");
		}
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
		Who w = auth(a);
		if (w == null) {
			return Json.status(false, BAD_LOGIN);
		}
		Device d = find(w, null, a.get("terId"));
		long[] t = window(a.get("startTime"), a.get("endTime"));
		if (d == null || t == null) {
			return Json.status(false, d == null ? NO_DATA : "时间格式不正确");
		}
		List<Record> list = of(db.stays, d, t[0], t[1], r -> true);
		return count ? count(list.size()) : rows(list, a, r -> Json.obj("ImeiNo", d.imei, "TerName", d.name,
				"CreateDt", Store.fmt(r.time), "StayTime", minutes(r.value), "CnAddress", r.address));
	}

	private String speedRows(Map<String, String> a, boolean count) {
		Who w = auth(a);
		if (w == null) {
			return Json.status(false, BAD_LOGIN);
		}
		Device d = find(w, null, a.get("terId"));
		if (d == null) {
			return Json.status(false, NO_DATA);
		}
		List<Record> list = of(db.speeds, d, -1, -1, r -> true);
		return count ? count(list.size()) : rows(list, a, r -> Json.obj("ImeiNo", d.imei, "TerName", d.name,
				"AverageRate", num(r.value), "SpeedStratDt", Store.fmt(r.time), "CnAddress", r.address));
	}

	/** 报警：fence 只要围栏报警（不限时间）；否则全部报警，按 startDate、endDate */
	private String alarmRows(Map<String, String> a, boolean fence, boolean count) {
		Who w = auth(a);
		if (w == null) {
			return Json.status(false, BAD_LOGIN);
		}
		Device d = find(w, a.get("imeiNo"), null);
		long[] t = fence ? new long[] { -1, -1 } : window(a.get("startDate"), a.get("endDate"));
		if (d == null || t == null) {
			return Json.status(false, d == null ? NO_DATA : "时间格式不正确");
		}
		List<Record> list = of(db.alarms, d, t[0], t[1], r -> !fence || "fence".equals(r.kind));
		return count ? count(list.size()) : rows(list, a, r -> Json.obj("ImeiNo", d.imei, "TerName", d.name,
				"TerAlarmContent", r.text, "CreateDt", Store.fmt(r.time), "CnAddress", r.address,
				"StayTime", ""));
	}

	/************************** 轨迹与版本 **************************/

	/** 时间段内的轨迹点，按时间先后 [{"Lat","Lon","GPSTime","Speed"}]，没有时为“没有查询到数据” */
	private String getTrackDetails(Map<String, String> a) {
		Who w = auth(a);
		if (w == null) {
			return Json.status(false, BAD_LOGIN);
		}
		Device d = find(w, a.get("imeiNo"), null);
		long[] t = window(a.get("startTime"), a.get("endTime"));
		if (d == null || t == null) {
			return NO_DATA;
		}
		List<Record> list = of(db.tracks, d, t[0], t[1], r -> true);
		if (list.isEmpty()) {
			return NO_DATA;
		}
		List<String> items = new ArrayList<String>();
		for (int i = list.size() - 1; i >= 0; i--) {
			Record r = list.get(i);
			items.add("{\"Lat\":" + num(r.lat) + ",\"Lon\":" + num(r.lon) + ",\"GPSTime\":"
					+ Json.str(Store.fmt(r.time)) + ",\"Speed\":" + Json.str(num(r.value)) + "}");
		}
		return Json.arr(items);
	}

	private String getVersion(Map<String, String> a) {
		return "{\"VersionCode\":" + toInt(db.versionCode, 0) + ",\"VersionName\":" + Json.str(db.versionName)
				+ ",\"Path\":" + Json.str(db.versionPath) + "}";
	}

	/** 安装包下载：内容由版本信息生成 */
	byte[] apk() {
		return ("安装包 VersionCode=" + db.versionCode + " VersionName=" + db.versionName + "\n")
				.getBytes(java.nio.charset.StandardCharsets.UTF_8);
	}

	String apkPath() {
		return db.versionPath;
	}
}
