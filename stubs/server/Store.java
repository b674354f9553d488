/*
 * 定位平台 Web 服务替身（stubs/server）的内存数据：账号、设备、标签、围栏、报警、
 * 停靠、超速、里程和轨迹点。启动时从 stubs/server/seed.txt 读入（格式见该文件开头），
 * 运行期间的关注、改名、标签、围栏和密码修改都只改这里。
 */
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Store {

	static final class User {
		String name, password;
		int id, parentId;
	}

	static final class Tag {
		int code;
		String name, value;
		/** 最近一次 SetTerTag 发给设备的指令（CmdValue） */
		String cmd;
	}

	static final class Device {
		int terId, typeId, ownerId, locateType, powerRate, gsmRate, gpsRate;
		String imei, name, password, typeName, address, status, bigdipper, verNo, simNo, contactTel;
		double lat, lon, rate, mileage;
		boolean follow;
		long createDt, expirationDt, lastCmdDt, stopDt, regDt;
		final Map<Integer, Tag> tags = new LinkedHashMap<Integer, Tag>();
		final List<Fence> fences = new ArrayList<Fence>();
	}

	static final class Fence {
		String name;
		double lat, lon, radius;
	}

	/** 报警、停靠、超速、里程、轨迹都是“某设备某时刻的一条记录” */
	static final class Record {
		int terId;
		long time;
		String kind, text, address;
		double value, lat, lon;
	}

	final long now = System.currentTimeMillis();
	final Map<String, User> users = new LinkedHashMap<String, User>();
	final Map<Integer, Device> devices = new LinkedHashMap<Integer, Device>();
	final List<Record> alarms = new ArrayList<Record>();
	final List<Record> stays = new ArrayList<Record>();
	final List<Record> speeds = new ArrayList<Record>();
	final List<Record> mileages = new ArrayList<Record>();
	final List<Record> tracks = new ArrayList<Record>();
	int versionCode;
	String versionPath = "";

	/** 读种子文件，时间相对于现在（服务启动时刻） */
	static Store load(Path file) throws IOException {
		Store s = new Store();
		int n = 0;
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			n++;
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			try {
				s.add(line.split("\\|", -1));
			} catch (RuntimeException e) {
				throw new IOException(file + " 第" + n + "行有误: " + line + " (" + e + ")", e);
			}
		}
		return s;
	}

	private void add(String[] f) {
		switch (f[0]) {
		case "user": {
			Map<String, String> m = pairs(f);
			User u = new User();
			u.name = m.get("name");
			u.password = m.get("password");
			u.id = Integer.parseInt(m.get("id"));
			u.parentId = Integer.parseInt(m.getOrDefault("parent", "0"));
			users.put(u.name, u);
			break;
		}
		case "device": {
			Map<String, String> m = pairs(f);
			Device d = new Device();
			d.terId = Integer.parseInt(m.get("TerId"));
			d.imei = m.get("ImeiNo");
			d.name = m.get("TerName");
			d.password = m.get("password");
			d.ownerId = Integer.parseInt(m.get("owner"));
			d.typeId = Integer.parseInt(m.get("TerTypeID"));
			d.typeName = m.get("TerTypeName");
			d.lat = Double.parseDouble(m.get("Lat"));
			d.lon = Double.parseDouble(m.get("Lon"));
			d.address = m.get("Address");
			d.status = m.get("TerUseStatuse");
			d.rate = Double.parseDouble(m.get("Rate"));
			d.powerRate = Integer.parseInt(m.get("PowerRate"));
			d.gsmRate = Integer.parseInt(m.get("GSMRate"));
			d.gpsRate = Integer.parseInt(m.get("GPSRate"));
			d.locateType = Integer.parseInt(m.get("LocateType"));
			d.mileage = Double.parseDouble(m.get("Mileage"));
			d.bigdipper = m.get("Bigdipper");
			d.follow = "1".equals(m.get("Follow"));
			d.createDt = time(m.get("CreateDt"));
			d.regDt = time(m.get("RegDt"));
			d.expirationDt = time(m.get("ExpirationDT"));
			d.lastCmdDt = time(m.get("LastCmdDt"));
			d.stopDt = time(m.get("StopDt"));
			d.simNo = m.get("SimNo");
			d.contactTel = m.get("ContactTel");
			d.verNo = m.get("VerNo");
			devices.put(d.terId, d);
			break;
		}
		case "tag":// tag|设备（* 为全部，或一个 TerId）|TagCode|TagName|TagValue
			for (Device d : f[1].equals("*") ? devices.values() : Collections.singletonList(device(f[1]))) {
				Tag t = d.tags.get(Integer.parseInt(f[2]));
				if (t == null) {
					t = new Tag();
					t.code = Integer.parseInt(f[2]);
					d.tags.put(t.code, t);
				}
				if (!f[3].isEmpty()) {
					t.name = f[3];
				}
				t.value = f[4];
			}
			break;
		case "fence":// fence|TerId|名称|纬度|经度|半径
		{
			Fence fc = new Fence();
			fc.name = f[2];
			fc.lat = Double.parseDouble(f[3]);
			fc.lon = Double.parseDouble(f[4]);
			fc.radius = Double.parseDouble(f[5]);
			device(f[1]).fences.add(fc);
			break;
		}
		case "alarm":// alarm|TerId|时间|fence或other|内容|地点
			alarms.add(record(f, f[3], f[4], f[5], 0));
			break;
		case "stay":// stay|TerId|开始时间|分钟|地点
			stays.add(record(f, null, null, f[4], Double.parseDouble(f[3])));
			break;
		case "speed":// speed|TerId|开始时间|平均速度|地点
			speeds.add(record(f, null, null, f[4], Double.parseDouble(f[3])));
			break;
		case "mileage":// mileage|TerId|时间|公里
			mileages.add(record(f, null, null, null, Double.parseDouble(f[3])));
			break;
		case "track":// track|TerId|时间|纬度|经度|速度
		{
			Record r = record(f, null, null, null, Double.parseDouble(f[5]));
			r.lat = Double.parseDouble(f[3]);
			r.lon = Double.parseDouble(f[4]);
			tracks.add(r);
			break;
		}
		case "version":// version|VersionCode|VersionName（应用不读）|Path
			versionCode = Integer.parseInt(f[1]);
			versionPath = f[3];
			break;
		default:
			throw new IllegalArgumentException("未知记录 " + f[0]);
		}
	}

	private Record record(String[] f, String kind, String text, String address, double value) {
		Record r = new Record();
		r.terId = device(f[1]).terId;
		r.time = time(f[2]);
		r.kind = kind;
		r.text = text;
		r.address = address;
		r.value = value;
		return r;
	}

	private Device device(String terId) {
		Device d = devices.get(Integer.parseInt(terId));
		if (d == null) {
			throw new IllegalArgumentException("没有设备 " + terId + "（device 行要写在前面）");
		}
		return d;
	}

	private static Map<String, String> pairs(String[] f) {
		Map<String, String> m = new HashMap<String, String>();
		for (int i = 1; i < f.length; i++) {
			int eq = f[i].indexOf('=');
			if (eq > 0) {
				m.put(f[i].substring(0, eq).trim(), f[i].substring(eq + 1).trim());
			}
		}
		return m;
	}

	private static final Pattern REL = Pattern.compile("([+-])(?:(\\d+)d)?(?:(\\d+)h)?(?:(\\d+)m)?");

	/** 种子里的时间：now，或相对它的 -2h、-1d3h、-45m、+300d（d 天 h 时 m 分） */
	long time(String s) {
		s = s.trim();
		if (s.equals("now")) {
			return now;
		}
		Matcher m = REL.matcher(s);
		if (!m.matches()) {
			throw new IllegalArgumentException("时间 " + s);
		}
		long ms = 0;
		long[] unit = { 86400000L, 3600000L, 60000L };
		for (int i = 0; i < 3; i++) {
			if (m.group(i + 2) != null) {
				ms += Long.parseLong(m.group(i + 2)) * unit[i];
			}
		}
		return m.group(1).equals("-") ? now - ms : now + ms;
	}

	/** 应用发来的日期时间 yyyy-MM-dd HH:mm:ss；解析不了为 -1 */
	static long parseDate(String s) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s).getTime();
		} catch (ParseException | RuntimeException e) {
			return -1;
		}
	}

	/** 平台的时间文本 yyyy-MM-ddTHH:mm:ss */
	static String fmt(long t) {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(t));
	}
}
