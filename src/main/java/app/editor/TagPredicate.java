/*
 * Holds a fixed table pairing known tags with a kind number and merges it with caller-supplied
 * custom tag specs. getPriorities lists each custom spec's kind first and then appends the fixed
 * entries whose tag the specs do not cover, so a custom spec overrides the built-in kind.
 * collectViews maps those kinds to group numbers, and getBreakOutTags gathers the tags whose spec
 * behaviour breaks out of inline tags, followed by a fixed pair.
 */
package app.editor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.text.html.HTML;

import com.lorvoria.editlive.common.CustomTagSpec;

/**
 * Priorities of known tags, and the tags that break out of inline tags.
 */
public final class TagPredicate {

  /**
   * Kinds follow the grouping described at collectViews: 1 block, 0 inline, and 3 inline with
   * inner markup held by the element; no entry here uses the void kind 2.
   */
  private static final List<Pair<HTML.Tag, Integer>> priorities = Arrays.asList(
      Pair.of(ExtraHtmlTag.article, 1),
      Pair.of(ExtraHtmlTag.aside, 1),
      Pair.of(ExtraHtmlTag.figcaption, 1),
      Pair.of(ExtraHtmlTag.figure, 1),
      Pair.of(ExtraHtmlTag.footer, 1),
      Pair.of(ExtraHtmlTag.header, 1),
      Pair.of(ExtraHtmlTag.nav, 1),
      Pair.of(ExtraHtmlTag.section, 1),
      Pair.of(ExtraHtmlTag.abbr, 0),
      Pair.of(ExtraHtmlTag.acronym, 0),
      Pair.of(ExtraHtmlTag.blink, 0),
      Pair.of(ExtraHtmlTag.label, 0),
      Pair.of(ExtraHtmlTag.marquee, 0),
      Pair.of(HTML.Tag.SPAN, 0),
      Pair.of(ExtraHtmlTag.fieldset, 1),
      Pair.of(ExtraHtmlTag.legend, 0),
      Pair.of(HTML.Tag.OBJECT, 3),
      Pair.of(HTML.Tag.APPLET, 3),
      Pair.of(ExtraHtmlTag.iframe, 3),
      Pair.of(ExtraHtmlTag.embed, 3),
      Pair.of(ExtraHtmlTag.video, 3),
      Pair.of(ExtraHtmlTag.audio, 3),
      Pair.of(ExtraHtmlTag.eComment, 0));

  private static final List<HTML.Tag> extraTags = Arrays.asList(HTML.Tag.A, ExtraHtmlTag.eComment);

  public static List<HTML.Tag> getTags() {
    return Lists.mapList(Pair.<HTML.Tag, Integer>firstFunction(), priorities);
  }

  /**
   * Return current priorities. Injects kind info from given custom tag specs.
   *
   * @param specs given custom tag specs from swing parser
   * @return complete new list of priorities
   */
  public static List<Pair<HTML.Tag, Integer>> getPriorities(final Map<HTML.Tag, CustomTagSpec> specs) {
    final Mapper<Pair<HTML.Tag, Integer>, Boolean> isMapped = new Mapper<Pair<HTML.Tag, Integer>, Boolean>() {
      public Boolean apply(final Pair<HTML.Tag, Integer> input) {
        return specs.containsKey(input.first);
      }
    };
    Mapper<CustomTagSpec, Integer> toKind = new Mapper<CustomTagSpec, Integer>() {
      public Integer apply(final CustomTagSpec customTagSpec) {
        return customTagSpec.getKind();
      }
    };
    final List<Pair<HTML.Tag, Integer>> maps = new ArrayList<>();
    // Custom entries keep the iteration order of the given specs map.
    for (Map.Entry<HTML.Tag, CustomTagSpec> entry : specs.entrySet()) {
      maps.add(Pair.of(entry.getKey(), toKind.apply(entry.getValue())));
    }
    // Example: if specs maps SPAN to a spec of kind 1, the result starts with (SPAN, 1), and the
    // fixed (SPAN, 0) is filtered out.
    return Lists.concat(maps, Lists.filter(EnumSupport.not(isMapped), priorities));
  }

  /**
   * The priorities in the groups of the HTML cleaner's tag lists: 0 block (kind 1), 1 empty (the
   * void kind 2), 2 inline (kind 0, and kind 3, whose inner markup the element holds).
   */
  public static List<Pair<HTML.Tag, Integer>> collectViews(final Map<HTML.Tag, CustomTagSpec> specs) {
    final List<Pair<HTML.Tag, Integer>> views = new ArrayList<>();
    for (Pair<HTML.Tag, Integer> priority : getPriorities(specs)) {
      // Kind 1 becomes group 0 and kind 2 group 1; every other kind, including 0, 3 or any
      // unlisted number, falls to group 2. For example (iframe, 3) becomes (iframe, 2).
      views.add(Pair.of(priority.first, priority.second == 1 ? 0 : priority.second == 2 ? 1 : 2));
    }
    return views;
  }

  public static List<HTML.Tag> getBreakOutTags(final Map<HTML.Tag, CustomTagSpec> specs) {
    Mapper<CustomTagSpec, Boolean> toBreakOut = new Mapper<CustomTagSpec, Boolean>() {
      public Boolean apply(final CustomTagSpec spec) { return spec.getBehaviour().isBreakOutOfInlineTag(); }
    };
    final List<HTML.Tag> breakOutTags = new ArrayList<>();
    for (Map.Entry<HTML.Tag, CustomTagSpec> entry : specs.entrySet()) {
      HTML.Tag key = entry.getKey();
      if (toBreakOut.apply(entry.getValue())) {
        breakOutTags.add(key);
      }
    }
    // A and the e-comment tag are always appended, even when a spec already listed one of them, so
    // a tag may appear twice.
    return Lists.concat(breakOutTags, extraTags);
  }
}
