/*
 * Holds the figures of one page of a dataset answer (total hits, page count, page number, page
 * size and first item) with the title, description, author, modification date and link that
 * describe the result. Only the pager figures and the link can be read back; the descriptive
 * fields are write-only here.
 */
package fr.edu.evnelin.nuxeo.restAPI;

import java.util.Date;

/**
 * Summary of a dataset answer: the pager figures and the description of the result.
 */
public class DatasetResultSummary {

	private String title;

	private String description;

	private String author;

	private Date modificationDate;

	private String link;

	private long total;

	/**
	 * Number of pages; the search test expects 5 hits at page size 2 to give 3 pages.
	 */
	private int pages;

	private int pageNumber;

	private int pageSize;

	/**
	 * Index of the first item of the page; in the search test start 2 with page size 2 falls on
	 * page 1.
	 */
	private int start;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setModificationDate(Date modificationDate) {
		this.modificationDate = modificationDate;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public long getTotal() {
		return total;
	}

	public void setTotal(long total) {
		this.total = total;
	}

	public int getPages() {
		return pages;
	}

	public void setPages(int pages) {
		this.pages = pages;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}
}
