/*
 * Holds one page of API resources, set once in final fields. The static factory turns each entity
 * of a FilterResult into a resource through the given assembler and copies the total, page and
 * page size alongside.
 */
package com.bridalio.appinfrastructure.web.api;

import com.bridalio.appinfrastructure.db.filtering.FilterResult;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.hateoas.ResourceAssembler;
import org.springframework.hateoas.ResourceSupport;

/**
 * One page of resources found by an API search, with the total count.
 */
public class FoundResources<R extends ResourceSupport> {

	private final List<R> resources;
	private final int totalCount;
	private final Integer page;
	private final Integer pageSize;

	/**
	 * Because the constructor is protected, only subclasses call it from outside this package;
	 * other callers go through foundResources.
	 */
	protected FoundResources(List<R> resources, int totalCount, Integer page, Integer pageSize) {
		this.resources = resources;
		this.totalCount = totalCount;
		this.page = page;
		this.pageSize = pageSize;
	}

	public static <T, R extends ResourceSupport> FoundResources<R> foundResources(ResourceAssembler<T, R> assembler,
			FilterResult<T> result) {
		// The stream keeps the order of the results, so resource i matches entity i. totalCount
		// comes from getTotal and can differ from the size of this list.
		List<R> resources = result.getResults().stream().map(assembler::toResource).collect(Collectors.toList());
		return new FoundResources<>(resources, result.getTotal(), result.getPage(), result.getPageSize());
	}

	public List<R> getResources() {
		return resources;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public Integer getPage() {
		return page;
	}

	public Integer getPageSize() {
		return pageSize;
	}
}
