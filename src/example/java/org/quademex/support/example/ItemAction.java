package org.quademex.support.example;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.quademex.command.Response;
import org.quademex.core.util.StringUtils;
import org.quademex.support.command.PageResponse;
import org.quademex.support.paging.Page;
import org.quademex.support.struts.AbstractCURDAction;

/**
 * The example's items, kept in memory: list with paging, view, add, edit, delete and export.
 */
public class ItemAction extends AbstractCURDAction {

	private static final long serialVersionUID = 2912877011547381125L;

	/** 名称为空 */
	public static final int CODE_NAME_REQUIRED = 1;
	/** 记录不存在 */
	public static final int CODE_NOT_FOUND = 3;

	/**
	 * Static, so every action instance and request shares these items. Copy-on-write lets list and
	 * export iterate while other requests add or delete.
	 */
	private static final List<Item> items = new CopyOnWriteArrayList<Item>();
	/**
	 * Ids only grow, so a deleted id is never handed out again. The three seed items take 1, 2 and
	 * 3.
	 */
	private static final AtomicInteger ids = new AtomicInteger();

	static {
		for (String name : new String[] { "First item", "Second item", "Third item" }) {
			items.add(new Item(ids.incrementAndGet(), name, new Date()));
		}
	}

	private int id;
	private Item item;

	/**
	 * One page of the items; the page comes from the request's page.pageNo and page.pageSize.
	 */
	@Override
	public String list() {
		Page current = (page != null ? page : new Page());
		PageResponse response = new PageResponse();
		response.setPage(current);
		rsp = response;
		// Long arithmetic keeps pageNo * pageSize from overflowing int, for example with
		// MAX_RECORDS. With pageNo 3, pageSize 20 and 45 items, from is 40 and to is 45. A page
		// past the end gives from = to = 45, an empty list.
		long from = Math.min((long) (current.getPageNo() - 1) * current.getPageSize(), items.size());
		long to = Math.min(from + current.getPageSize(), items.size());
		// Zero and negative page numbers give negative bounds, and these are clamped to 0.
		list = items.subList((int) Math.max(from, 0), (int) Math.max(to, 0));
		return LIST;
	}

	@Override
	public String view() {
		rsp = new Response();
		item = find(id);
		if (item == null) {
			rsp.setCode(CODE_NOT_FOUND);
		}
		return VIEW;
	}

	@Override
	public String doAdd() {
		rsp = new Response();
		// A missing item or an empty name goes back to the add form with code 1.
		if (item == null || StringUtils.isEmpty(item.getName())) {
			rsp.setCode(CODE_NAME_REQUIRED);
			return ADD;
		}
		// Any id sent with the item is replaced.
		item.setId(ids.incrementAndGet());
		items.add(item);
		// Exposes the new id to the view result.
		id = item.getId();
		return VIEW;
	}

	@Override
	public String doEdit() {
		rsp = new Response();
		Item stored = find(id);
		if (stored == null) {
			rsp.setCode(CODE_NOT_FOUND);
		} else if (item == null || StringUtils.isEmpty(item.getName())) {
			rsp.setCode(CODE_NAME_REQUIRED);
		} else {
			// Only name and date are copied, so the stored id stays. Item then refers to the
			// stored object for the view.
			stored.setName(item.getName());
			stored.setCreated(item.getCreated());
			item = stored;
			return VIEW;
		}
		return EDIT;
	}

	@Override
	public String delete() {
		Item stored = find(id);
		if (stored != null) {
			items.remove(stored);
		}
		// An unknown id is ignored, and the first page is listed either way.
		return list();
	}

	/**
	 * Every item, rendered by the download result.
	 */
	public String export() {
		// The whole list, unpaged.
		list = items;
		return Export;
	}

	private static Item find(int id) {
		for (Item each : items) {
			if (each.getId() == id) {
				return each;
			}
		}
		return null;
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public Item getItem() {
		return item;
	}
	public void setItem(Item item) {
		this.item = item;
	}
}
