/*
 * Arranges a container's children into wrapped rows within a given width, either left to right or
 * right to left. Children are grouped into runs of spacers and runs of ordinary components.
 * buildRows calls buildRow repeatedly, and buildRow uses packRow and fitSegment to place whole
 * runs while horizontal room remains, splitting the first run only when none fits. layout then
 * takes each row's height, stacks the rows with a small gap and centers each component vertically
 * in its row. It returns the placed children, the container's bounds and the spacers left off the
 * rows.
 */
package app.editor;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.Box;
import javax.swing.JSeparator;

public final class WrapLayoutEngine implements LayoutPlanner {

	/**
	 * Separators, Box fillers and Boxes count as spacers; consecutive spacers form SEPARATOR
	 * segments and all other runs are NORMAL.
	 */
	private static final Mapper<Component, Boolean> SPACER_FILTER = new Mapper<Component, Boolean>() {
		@Override
		public final Boolean apply(Component component) {
			return component instanceof JSeparator || component instanceof Box.Filler || component instanceof Box;
		}
	};
	private WrapLayoutEngine() {
	}
	public static WrapLayoutEngine create() {
		return new WrapLayoutEngine();
	}
	@Override
	public final LayoutResult layout(Container parent, final int layoutWidth) {
		final Allocation padding = Allocation.ofContainer(parent);
		final boolean rtl = AlignUtils.isRtlComponent(parent);
		List<Component> components = Arrays.asList(parent.getComponents());
		final ListPartition<List<Segment<PlacedComponent>>, Segment<Component>> lineBreaks;
		if (components.isEmpty()) {
			lineBreaks = emptyLayout();
		} else {
			// Group consecutive components by whether they are spacers.
			List<Pair<Boolean, List<Component>>> groups = new ArrayList<Pair<Boolean, List<Component>>>();
			List<Component> group = new ArrayList<Component>();
			Maybe<Boolean> groupKey = Maybe.empty();
			// Example: [button, button, separator, button] gives the runs NORMAL[button, button],
			// SEPARATOR[separator] and NORMAL[button].
			for (Component component : components) {
				Boolean key = SPACER_FILTER.apply(component);
				if (groupKey.equals(Maybe.some(key))) {
					group.add(component);
					continue;
				}
				// A change of kind closes the current run under its key before a new run starts
				// with this component.
				if (!group.isEmpty()) {
					for (Boolean previousKey : groupKey) {
						groups.add(Pair.of(previousKey, group));
					}
				}
				group = new ArrayList<Component>();
				groupKey = Maybe.some(key);
				group.add(component);
			}
			if (!group.isEmpty()) {
				for (Boolean lastKey : groupKey) {
					groups.add(Pair.of(lastKey, group));
				}
			}
			List<Segment<Component>> segments = Lists.mapList(new Mapper<Pair<Boolean, List<Component>>, Segment<Component>>() {
				@Override
				public final Segment<Component> apply(Pair<Boolean, List<Component>> grouped) {
					return Segment.of(grouped.second, grouped.first ? Segment.Kind.SEPARATOR : Segment.Kind.NORMAL);
				}
			}, groups);
			List<Segment<Component>> nonEmptySegments = Lists.filter(new Mapper<Segment<Component>, Boolean>() {
				@Override
				public final Boolean apply(Segment<Component> segment) {
					return !segment.items.isEmpty();
				}
			}, segments);
			if (segments.isEmpty()) {
				lineBreaks = emptyLayout();
			} else {
				// Rows may use the span from the left padding to layoutWidth minus the right
				// padding; RangeDirection sets the direction of placement across that span.
				lineBreaks = buildRows(rtl ?
						RangeDirection.rtl(padding.left, layoutWidth - padding.right) :
						RangeDirection.ltr(padding.left, layoutWidth - padding.right), nonEmptySegments);
			}
		}
		final List<List<PlacedComponent>> lineComponentss = Lists.mapList(new Mapper<List<Segment<PlacedComponent>>, List<PlacedComponent>>() {
			@Override
			public final List<PlacedComponent> apply(List<Segment<PlacedComponent>> lineSegments) {
				return Lists.flatMap(new SegmentItemsMapper(), lineSegments);
			}
		}, lineBreaks.included);
		// A row's height is the tallest preferred height among its components, or 0 for a row with
		// none.
		List<Integer> lineHeights = Lists.mapList(new Mapper<List<PlacedComponent>, Integer>() {
			@Override
			public final Integer apply(List<PlacedComponent> components) {
				return Lists.maxBy(Lists.mapList(new Mapper<PlacedComponent, Integer>() {
					@Override
					public final Integer apply(PlacedComponent positioned) {
						return IntSize.ofDimension(positioned.component.getPreferredSize()).getHeight();
					}
				}, components), Comparators.integerOrder).orValue(0);
			}
		}, lineComponentss);
		final Pair<List<Integer>, Integer> linePlacements = Lists.mapAccumulate(lineHeights, new TriMapper<Integer, Integer, Integer, Pair<Integer, Integer>>() {
			@Override
			public final Pair<Integer, Integer> apply(Integer lineHeight, Integer prevLineHeight, Integer y) {
				// Adds a 3-pixel gap only when prevLineHeight is positive; y 25, previous height
				// 20 and height 30 give lineY 28 and a next y of 58.
				int spaceBetween = prevLineHeight > 0 ? 3 : 0;
				int lineY = y + spaceBetween;
				int nextY = lineY + lineHeight;
				return Pair.of(lineY, nextY);
			}
		}, padding.top);
		final List<Integer> ys = linePlacements.first;
		// The total height is the bottom of the last line plus the bottom padding; ys holds the
		// top of each line.
		final Integer yFinal = linePlacements.second + padding.bottom;
		// Each row's horizontal extent. Left to right, it is the right edge of the row's last
		// placed component; right to left, it is layoutWidth minus that component's x.
		final List<Integer> xLineFinals = Lists.mapList(new Mapper<List<PlacedComponent>, Integer>() {
			@Override
			public final Integer apply(List<PlacedComponent> row) {
				return row.isEmpty() ?
						0 :
						rtl ?
								layoutWidth - row.get(row.size() - 1).x :
								widthOf(row.get(row.size() - 1));
			}
		}, lineComponentss);
		// The width is the widest row's extent plus the padding on the far side: the right padding
		// for left to right, the left padding for right to left.
		int xFinal = (rtl ? padding.left : padding.right) + Lists.maxBy(xLineFinals, Comparators.integerOrder).orValue(0);
		IntSize size = IntSize.of(xFinal, yFinal);
		List<LayoutResult> positionedChildren = ListConcat.concatAll(Lists.mapList(new Mapper<Triple<Integer, Integer, List<PlacedComponent>>, List<LayoutResult>>() {
			@Override
			public final List<LayoutResult> apply(final Triple<Integer, Integer, List<PlacedComponent>> positionedLine) {
				return Lists.mapList(new Mapper<PlacedComponent, LayoutResult>() {
					@Override
					public final LayoutResult apply(PlacedComponent positionedLineComponent) {
						Component component = positionedLineComponent.component;
						// Each child gets its preferred size, and y centers it in its line; lineY
						// 28, line height 30 and preferred height 21 give 28 + floor(4.5) = 32.
						final IntSize unpadded = IntSize.ofDimension(component.getPreferredSize());
						// Center the component vertically within its line.
						int y = positionedLine.a + (WrapLayoutEngine.floorToInt(((double) (positionedLine.b - unpadded.getHeight())) / 2.0D));
						IntRect bounds = IntRect.of(positionedLineComponent.x, y, unpadded.getWidth(), unpadded.getHeight());
						return LayoutResult.create(component, bounds);
					}
				}, positionedLine.c);
			}
		}, Zips.zip(ys, lineHeights, lineComponentss)));
		// Spacer segments left off every row are reported apart from the placed children.
		List<Component> spacerComponents = Lists.flatMap(new SegmentItemsMapper(), lineBreaks.excluded);
		// Right to left, the bounds are aligned to the right of layoutWidth; a result 200 wide in
		// a layout 500 wide starts at x 300.
		IntRect bounds = IntRect.of(IntPoint.of(rtl ? layoutWidth - size.getWidth() : 0, 0), size);
		return LayoutResult.create(parent, bounds, positionedChildren, spacerComponents);
	}

	/**
	 * Right edge of a placed component: its x plus its preferred width.
	 */
	public static int widthOf(PlacedComponent positioned) {
		return positioned.x + IntSize.ofDimension(positioned.component.getPreferredSize()).getWidth();
	}

	/**
	 * Rounds toward negative infinity rather than toward zero, so 4.5 gives 4 and -1.5 gives -2.
	 */
	public static int floorToInt(double value) {
		return (int) Math.floor(value);
	}

	private static ListPartition<List<Segment<PlacedComponent>>, Segment<Component>> emptyLayout() {
		return ListPartition.of(Collections.emptyList(), Collections.emptyList(), Collections.emptyList());
	}

	/**
	 * Uses up the segment list row by row. Rows that placed nothing are dropped, and the spacers
	 * each row excludes are collected in order.
	 */
	private static ListPartition<List<Segment<PlacedComponent>>, Segment<Component>> buildRows(RangeDirection x, List<Segment<Component>> lineBreaks) {
		List<List<Segment<PlacedComponent>>> indexed = new ArrayList<List<Segment<PlacedComponent>>>();
		List<Segment<Component>> spacers = new ArrayList<Segment<Component>>();
		// Ends because each buildRow call either places at least one component or leaves nothing
		// remaining.
		while (!lineBreaks.isEmpty()) {
			ListPartition<Segment<PlacedComponent>, Segment<Component>> row = buildRow(x, lineBreaks);
			lineBreaks = row.remaining;
			if (!row.included.isEmpty()) indexed.add(row.included);
			spacers.addAll(row.excluded);
		}
		return ListPartition.of(indexed, spacers, Collections.emptyList());
	}

	/**
	 * Builds one row. The first and last separator matches that Splitter returns are set aside as
	 * excluded and never placed. The segments between them are packed whole; if not even the first
	 * one fits, shorter prefixes of it are tried, and in the last resort its first component is
	 * placed alone.
	 */
	private static ListPartition<Segment<PlacedComponent>, Segment<Component>> buildRow(RangeDirection x, List<Segment<Component>> lineBreaks) {
		SeparatorSegmentFilter segmentFilter = new SeparatorSegmentFilter();
		Pair<Maybe<Segment<Component>>, List<Segment<Component>>> firstLineBreaks = Splitter.splitFirstMatch(lineBreaks, segmentFilter);
		Pair<List<Segment<Component>>, Maybe<Segment<Component>>> lastLineBreaks = Splitter.splitLastMatch(firstLineBreaks.second, segmentFilter);
		Triple<Maybe<Segment<Component>>, List<Segment<Component>>, Maybe<Segment<Component>>> lineBreaksTri = Triple.of(
			firstLineBreaks.first,
			lastLineBreaks.first,
			lastLineBreaks.second);
		List<Segment<Component>> outerBreaks = Options.flattenToList(Arrays.asList(lineBreaksTri.a, lineBreaksTri.c));
		List<Segment<Component>> rest = lineBreaksTri.b;
		// Only separators were left, so this row places nothing and leaves nothing remaining.
		if (rest.isEmpty()) {
			return ListPartition.of(Collections.emptyList(), outerBreaks, Collections.emptyList());
		}
		ListPartition<Segment<PlacedComponent>, Segment<Component>> packed = packRow(x, rest);
		if (!packed.included.isEmpty()) {
			return append(packed, outerBreaks);
		}
		// Try shorter prefixes of the first segment until something fits.
		for (int index = rest.get(0).items.size() - 1; index > 1; --index) {
			// index runs from one less than the first segment's size down to 2. A 5-component
			// segment tries prefixes of 4, 3 and 2, and the cut-off part stays as its own segment
			// for later rows.
			final ListPartition<Segment<PlacedComponent>, Segment<Component>> packedPrefix = packRow(x, splitAt(rest, index));
			if (!packedPrefix.included.isEmpty()) {
				return append(packedPrefix, outerBreaks);
			}
		}
		// Nothing fits: place the first component alone on the row.
		final List<Segment<Component>> secondHalf = splitAt(rest, 1);
		final Segment<Component> first = secondHalf.get(0);
		final Component firstComponent = first.items.get(0);
		final List<Segment<Component>> afterFirst = Lists.tail(secondHalf).orValue(Collections.emptyList());
		// The component is placed at the x that jump gives for its width. The segments after it,
		// including the rest of its cut run, stay remaining for later rows.
		ListPartition<Segment<PlacedComponent>, Segment<Component>> packedFirst = ListPartition.of(Collections.singletonList(Segment.of(
			Collections.singletonList(PlacedComponent.of(x.jump(IntSize.ofDimension(firstComponent.getPreferredSize()).getWidth()).first, firstComponent)),
			first.kind)), Collections.emptyList(), afterFirst);
		return append(packedFirst, outerBreaks);
	}

	/**
	 * Puts the row's outer separators ahead of the segments packRow excluded; placed and remaining
	 * are unchanged.
	 */
	private static ListPartition<Segment<PlacedComponent>, Segment<Component>> append(ListPartition<Segment<PlacedComponent>, Segment<Component>> packed, List<Segment<Component>> lineBreaks) {
		return ListPartition.of(packed.included, ListConcat.concat(lineBreaks, packed.excluded), packed.remaining);
	}

	/**
	 * Packs whole segments into the range until the first one that does not fit. From then on
	 * every segment goes to remaining, so the order is kept. The first separator match in the
	 * input and the last one among the placed segments go to excluded; the latter is turned back
	 * into plain components.
	 */
	private static ListPartition<Segment<PlacedComponent>, Segment<Component>> packRow(RangeDirection x, List<Segment<Component>> rest) {
		Pair<Maybe<Segment<Component>>, List<Segment<Component>>> firstRest = Splitter.splitFirstMatch(rest, new SeparatorSegmentFilter());
		final List<Segment<Component>> afterLeading = firstRest.second;
		final List<Segment<PlacedComponent>> allLeading = new ArrayList<Segment<PlacedComponent>>();
		final List<Segment<Component>> restLeading = new ArrayList<Segment<Component>>();
		// Mutable holders let the anonymous callbacks below update the range and the stop flag.
		final SynchronizedValue<RangeDirection> remaining = SynchronizedValue.of(x);
		final SynchronizedValue<Boolean> active = SynchronizedValue.of(true);
		for (final Segment<Component> lineBreak : afterLeading) {
			if (active.get()) {
				fitSegment(remaining.get(), lineBreak).consume(new Effect<Pair<RangeDirection, Segment<PlacedComponent>>>() {
					@Override
					public final void accept(Pair<RangeDirection, Segment<PlacedComponent>> fitted) {
						remaining.set(fitted.first);
						allLeading.add(fitted.second);
					}
				}, new ThunkAction() {
					@Override
					public final void run() {
						active.set(false);
						restLeading.add(lineBreak);
					}
				});
			} else {
				restLeading.add(lineBreak);
			}
		}
		Pair<List<Segment<PlacedComponent>>, Maybe<Segment<PlacedComponent>>> restAllLeading = Splitter.splitLastMatch(allLeading, new SeparatorSegmentFilter());
		return ListPartition.of(restAllLeading.first, Options.flattenToList(Arrays.asList(firstRest.first, restAllLeading.second.map(new Mapper<Segment<PlacedComponent>, Segment<Component>>() {
			@Override
			public final Segment<Component> apply(Segment<PlacedComponent> linePacking) {
				return Segment.of(Lists.mapList(new Mapper<PlacedComponent, Component>() {
					@Override
					public final Component apply(PlacedComponent positioned) {
						return positioned.component;
					}
				}, linePacking.items), linePacking.kind);
			}
		}))), restLeading);
	}

	private static Maybe<Pair<RangeDirection, Segment<PlacedComponent>>> fitSegment(RangeDirection x, Segment<Component> lineBreak) {
		List<PlacedComponent> fitted = new ArrayList<PlacedComponent>();
		for (Component component : lineBreak.items) {
			IntSize size = IntSize.ofDimension(component.getPreferredSize());
			Maybe<Pair<Integer, RangeDirection>> nextRange = x.nextStep(size.getWidth());
			// A single component that does not fit rejects the whole segment, so a segment is
			// placed whole or not at all.
			if (nextRange.isEmpty()) {
				return Maybe.empty();
			} else {
				for (Pair<Integer, RangeDirection> pair : nextRange) {
					fitted.add(PlacedComponent.of(pair.first, component));
					x = pair.second;
				}
			}
		}
		// Returns the range left after the segment's last component together with the placed
		// segment.
		return Maybe.some(Pair.of(x, Segment.of(fitted, lineBreak.kind)));
	}

	/**
	 * Splits only the first segment at index, keeping its kind; [[a,b,c],[d]] at 2 gives
	 * [[a,b],[c],[d]]. No empty segment is added when nothing is left after the cut.
	 */
	private static <T> List<Segment<T>> splitAt(List<Segment<T>> lineBreaks, int index) {
		if (index == 0) {
			return lineBreaks;
		} else {
			List<Segment<T>> result = new ArrayList<Segment<T>>();
			boolean first = true;
			for (Segment<T> lineBreak : lineBreaks) {
				if (first) {
					first = false;
					Pair<List<T>, List<T>> split = Lists.splitAt(lineBreak.items, index);
					result.add(Segment.of(split.first, lineBreak.kind));
					if (!split.second.isEmpty()) {
						result.add(Segment.of(split.second, lineBreak.kind));
					}
				} else {
					result.add(lineBreak);
				}
			}
			return result;
		}
	}

}
