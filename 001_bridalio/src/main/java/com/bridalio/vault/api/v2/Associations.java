/*
 * HATEOAS collection resource that keeps the given links and also adds one link per content item
 * that has a "self" link, pointing at that item's self href.
 */
package com.bridalio.vault.api.v2;

import java.util.Arrays;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.ResourceSupport;
import org.springframework.hateoas.Resources;

public class Associations<T extends ResourceSupport> extends Resources<T> {
	
	public Associations(Iterable<T> content, Iterable<Link> links) {
		super(content, links);
	}
	
	public static <T extends ResourceSupport> Associations<T> associations(Iterable<T> content, Link... links) {
		Associations<T> associations = new Associations<>(content, Arrays.asList(links));

		// Rels are zero-based and count only items that have a self link: for items A, B (no self
		// link) and C, A gets rel "0" and C gets rel "1".
		int sequenceNumber = 0;
		
		for(T resource : content) {
			if (resource.hasLink("self")) {
				associations.add(new Link(resource.getLink("self").getHref(), String.valueOf(sequenceNumber++)));
			}
		}

		return associations;
	}
}
