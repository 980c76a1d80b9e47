package com.calvario.appmarket.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * Stand-in server part: the profile, level, task, coin and shop protocols of a signed-in user (203
 * edit profile, 204 user info, 205/206 experience and coin history, 207 task list, 208 task done,
 * 224/226 shop for a user / a guest, 225 exchange) and the rankings (154 experience, 155 coins).
 * Each account of {@link AccountProtocols} keeps its exp, money and grade, and here also "tasks"
 * (taskid to the day it was done; a task counts once a day), "records" (its coin and experience
 * history, newest first) and "exchanges" (shop id to the code it got). The shop stock is kept in
 * state("stock"); the rankings hold the players of market-data.json beside the accounts.
 */
public class ProfileProtocols {

	private static final Pattern DATE = Pattern.compile("^\\d{4}-\\d{2}-\\d{2}$");
	private static final Random RANDOM = new Random();

	public static void register(final MarketServer s) {
		// 203 edit profile: every call carries all five fields
		s.on("203", new Protocol() {
			@Override
			public JSONObject handle(JSONObject req) {
				JSONObject a = AccountProtocols.account(s, req);
				if (a == null) {
					return expired();
				}
				String birthday = text(req, "birthday");
				if (birthday.length() > 0 && !DATE.matcher(birthday).matches()) {
					return no("生日格式不对");
				}
				for (String key : new String[] { "nickname", "sex", "birthday", "qq", "hobby" }) {
					a.put(key, text(req, key));
				}
				return MarketServer.ok();
			}
		});
		// 204 user info: the profile (phoneuser) and the level figures; upgrade tells of a new grade
		s.on("204", new Protocol() {
			@Override
			public JSONObject handle(JSONObject req) {
				JSONObject a = AccountProtocols.account(s, req);
				if (a == null) {
					return expired();
				}
				int exp = a.getIntValue("exp");
				int grade = grade(exp);
				JSONObject reply = MarketServer.ok();
				// the bar: exp within this grade of the grade's span; the label: exp of the next grade's
				reply.put("exp1", exp - floor(grade));
				reply.put("exp2", floor(grade + 1) - floor(grade));
				reply.put("expshow", exp);
				reply.put("expup", floor(grade + 1));
				int shown = a.getIntValue("shownGrade");
				reply.put("upgrade", shown > 0 && grade > shown ? "恭喜您升到" + grade + "级！" : "");
				a.put("shownGrade", grade);
				JSONObject user = MarketServer.pick(a, "nickname", "username", "grade", "phonenumber", "hobby",
						"qq", "sex", "birthday");
				user.put("money", String.valueOf(a.getIntValue("money")));
				reply.put("phoneuser", user);
				return reply;
			}
		});
		// 205 experience history / 206 coin history, newest first, paged by curpage and pagesize
		Protocol history = new Protocol() {
			@Override
			public JSONObject handle(JSONObject req) {
				JSONObject a = AccountProtocols.account(s, req);
				if (a == null) {
					return expired();
				}
				String field = "205".equals(req.getString("no")) ? "taskexp" : "taskmoney";
				List<Object> rows = new ArrayList<Object>();
				for (Object o : records(a)) {
					if (((JSONObject) o).getIntValue(field) != 0) {
						rows.add(o);
					}
				}
				JSONObject reply = MarketServer.ok();
				reply.put("list", MarketServer.page(rows, req.getIntValue("curpage"), req.getIntValue("pagesize")));
				return reply;
			}
		};
		s.on("205", history);
		s.on("206", history);
		// 207 the tasks with the user's state today ("1" done) and how many are done
		s.on("207", new Protocol() {
			@Override
			public JSONObject handle(JSONObject req) {
				JSONObject a = AccountProtocols.account(s, req);
				if (a == null) {
					return expired();
				}
				JSONArray list = new JSONArray();
				int done = 0;
				for (JSONObject task : s.list("tasks")) {
					JSONObject row = MarketServer.pick(task, "taskid", "taskname", "info");
					boolean isDone = doneToday(a, task.getString("taskid"));
					row.put("status", isDone ? "1" : "0");
					list.add(row);
					done += isDone ? 1 : 0;
				}
				JSONObject reply = MarketServer.ok();
				reply.put("finish", done + "/" + list.size());
				reply.put("list", list);
				return reply;
			}
		});
		// 208 a task done: its coins and exp once a day. The screens toast msg when mycode is 0, so
		// a task done before answers an empty msg, an unknown session "sign error" (not toasted)
		s.on("208", new Protocol() {
			@Override
			public JSONObject handle(JSONObject req) {
				JSONObject reply = MarketServer.ok();
				reply.put("mycode", 0);
				JSONObject a = AccountProtocols.account(s, req);
				List<JSONObject> tasks = s.where("tasks", "taskid", req.getString("taskid"));
				if (a == null) {
					reply.put("msg", "sign error");
				} else if (tasks.isEmpty()) {
					reply.put("mycode", 1);
					reply.put("msg", "没有这个任务");
				} else if (doneToday(a, req.getString("taskid"))) {
					reply.put("msg", "");
				} else {
					JSONObject task = tasks.get(0);
					tasks(a).put(task.getString("taskid"), today());
					add(a, task.getString("taskid"), task.getString("taskname"), "完成任务：" + task.getString("taskname"),
							task.getIntValue("coins"), task.getIntValue("exp"));
					reply.put("msg", "完成任务，获得" + task.getIntValue("coins") + "辣币");
				}
				return reply;
			}
		});
		// 154 experience ranking / 155 coin ranking: the players and the accounts, highest first
		Protocol ranking = new Protocol() {
			@Override
			public JSONObject handle(JSONObject req) {
				final String field = "154".equals(req.getString("no")) ? "exp" : "money";
				List<JSONObject> people = new ArrayList<JSONObject>(s.list("players"));
				for (Object o : s.state("accounts").values()) {
					people.add((JSONObject) o);
				}
				Collections.sort(people, new Comparator<JSONObject>() {
					@Override
					public int compare(JSONObject x, JSONObject y) {
						return y.getIntValue(field) - x.getIntValue(field);
					}
				});
				JSONArray list = new JSONArray();
				for (JSONObject p : people.subList(0, Math.min(20, people.size()))) {
					JSONObject row = new JSONObject(true);
					row.put("nickname", p.getString("nickname"));
					row.put("grade", String.valueOf(grade(p.getIntValue("exp"))));
					row.put("money", String.valueOf(p.getIntValue("money")));
					row.put("exp", String.valueOf(p.getIntValue("exp")));
					list.add(row);
				}
				JSONObject reply = MarketServer.ok();
				reply.put("list", list);
				return reply;
			}
		};
		s.on("154", ranking);
		s.on("155", ranking);
		// 224 the shop for a user: status 1 and the code for what the user has exchanged. Without a
		// live session the list is empty, and the screen asks again as a guest (226)
		s.on("224", new Protocol() {
			@Override
			public JSONObject handle(JSONObject req) {
				JSONObject a = AccountProtocols.account(s, req);
				if (a == null) {
					JSONObject reply = MarketServer.ok();
					reply.put("list", new JSONArray());
					return reply;
				}
				return shop(s, a, req);
			}
		});
		// 226 the shop for a guest
		s.on("226", new Protocol() {
			@Override
			public JSONObject handle(JSONObject req) {
				return shop(s, null, req);
			}
		});
		// 225 exchange a shop item (giftbagid): once a user, while in stock, for its price in coins
		s.on("225", new Protocol() {
			@Override
			public JSONObject handle(JSONObject req) {
				JSONObject a = AccountProtocols.account(s, req);
				if (a == null) {
					return no("请先登录");
				}
				JSONObject item = s.find("shop", req.getString("giftbagid"));
				if (item == null) {
					return no("没有这个商品");
				}
				String id = item.getString("id");
				if (exchanges(a).containsKey(id)) {
					return no("您已兑换过该商品");
				}
				if (stock(s, item) <= 0) {
					return no("该商品已兑换完");
				}
				int price = item.getIntValue("money");
				if (a.getIntValue("money") < price) {
					return no("辣币不足，快去做任务赚取辣币吧");
				}
				String code = code();
				s.state("stock").put(id, stock(s, item) - 1);
				exchanges(a).put(id, code);
				add(a, "", item.getString("title"), "兑换" + item.getString("title"), -price, 0);
				JSONObject reply = MarketServer.ok();
				reply.put("giftbagcode", code);
				return reply;
			}
		});
	}

	/** A page of the shop; with an account, status 1 and the code of the items it exchanged. */
	private static JSONObject shop(MarketServer s, JSONObject a, JSONObject req) {
		JSONArray list = new JSONArray();
		for (Object o : MarketServer.page(s.list("shop"), req.getIntValue("curpage"), req.getIntValue("pagesize"))) {
			JSONObject item = (JSONObject) o;
			JSONObject row = MarketServer.pick(item, "id", "title", "content", "money", "pic", "giftuse");
			row.put("num", String.valueOf(stock(s, item)));
			String code = a == null ? null : exchanges(a).getString(item.getString("id"));
			row.put("status", code == null ? 0 : 1);
			if (code != null) {
				row.put("giftbagcode", code);
			}
			list.add(row);
		}
		JSONObject reply = MarketServer.ok();
		reply.put("list", list);
		return reply;
	}

	/** What is left of a shop item: the data file's stock less the exchanges so far. */
	private static int stock(MarketServer s, JSONObject item) {
		JSONObject stock = s.state("stock");
		String id = item.getString("id");
		return stock.containsKey(id) ? stock.getIntValue(id) : item.getIntValue("stock");
	}

	/**
	 * Adds coins (negative: spent) and exp to the account, its grade following the exp, with a
	 * record of the history.
	 */
	private static void add(JSONObject a, String taskid, String taskname, String info, int coins, int exp) {
		a.put("money", a.getIntValue("money") + coins);
		a.put("exp", a.getIntValue("exp") + exp);
		a.put("grade", grade(a.getIntValue("exp")));
		JSONObject record = new JSONObject(true);
		record.put("finishdate", today());
		record.put("taskid", taskid);
		record.put("taskname", taskname);
		record.put("info", info);
		record.put("taskmoney", Math.abs(coins));
		record.put("moneyinfo", coins >= 0 ? 1 : 0);
		record.put("taskexp", exp);
		records(a).add(0, record);
	}

	/** The grade of this much exp: grade g starts at floor(g) = 5g(g-1), i.e. 0, 10, 30, 60, ... */
	private static int grade(int exp) {
		int g = 1;
		while (floor(g + 1) <= exp) {
			g++;
		}
		return g;
	}

	private static int floor(int grade) {
		return 5 * grade * (grade - 1);
	}

	private static boolean doneToday(JSONObject a, String taskid) {
		return today().equals(tasks(a).getString(taskid));
	}

	private static JSONObject tasks(JSONObject a) {
		return part(a, "tasks");
	}

	private static JSONObject exchanges(JSONObject a) {
		return part(a, "exchanges");
	}

	private static JSONObject part(JSONObject a, String key) {
		if (a.getJSONObject(key) == null) {
			a.put(key, new JSONObject(true));
		}
		return a.getJSONObject(key);
	}

	private static JSONArray records(JSONObject a) {
		if (a.getJSONArray("records") == null) {
			a.put("records", new JSONArray());
		}
		return a.getJSONArray("records");
	}

	private static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** A 12-character exchange code. */
	private static String code() {
		String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 12; i++) {
			sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
		}
		return sb.toString();
	}

	private static String text(JSONObject req, String key) {
		String v = req.getString(key);
		return v == null ? "" : v;
	}

	private static JSONObject expired() {
		return MarketServer.fail(-2, "登录过期，请重新登录");
	}

	private static JSONObject no(String msg) {
		return MarketServer.fail(0, msg);
	}
}
