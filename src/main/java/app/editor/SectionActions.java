/*
 * Provides create and remove actions for HTML section tags, plus grouped create and remove menus
 * and a section properties action. A lookup built from a mapper gives each SectionTag an
 * EnableInTagFilter, and the mapper registers each filter with the handler. Remove actions, the
 * remove menu and the properties action use these tag filters. The constructor builds the per-tag
 * actions as mappers into a name map. create handles the three grouped descriptors itself and
 * falls back to that map for the rest.
 */
package app.editor;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.ephoxaction.filter.EnableInTagFilter;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionManager;
import com.lorvoria.editlive.java2.editor.actionhandler.EnabledFilter;
import com.lorvoria.editlive.java2.editor.actionhandler.EnabledFilters;
import com.lorvoria.editlive.model.html.SectionTag;

import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public final class SectionActions extends MenuActionBase
{
  /**
   * Each filter is keyed on the tag's string form. It is added to the handler as a listener so
   * that it is kept informed by the handler.
   */
  private final EnumLookup<SectionTag, EnableInTagFilter> tagFilters = EnumLookup.fromFunction(SectionTag.class, new Mapper<SectionTag, EnableInTagFilter>()
  {
    @Override
    public EnableInTagFilter apply(final SectionTag tag)
    {
      final EnableInTagFilter filter = new EnableInTagFilter(tag.tag.toString());
      _handler.addListener(filter);
      return filter;
    }
  });

  private final EnabledFilter sectionTagsFilter;
  /**
   * This is built at field initialisation from the inherited embed-div filter. It is shared by the
   * grouped menus, the properties action, every remove action, and the filtered create actions.
   */
  private final EnabledFilter notInEmbedDivFilter = EnabledFilters.not(_inEmbedDivFilter);

  public SectionActions(final ActionManager actionManager, PlatformInfo editorContext)
  {
    super(actionManager, editorContext);

    // Header and footer creation is disabled whenever the header or footer tag filter matches, so
    // one can't be created inside the other. A figure caption can only be created where the figure
    // filter matches. The other create actions get only the common filters.
    actionsByName = Maps.toMap(Arrays.asList(
      Pair.of(
        "createheader",
        createFilteredSectionAction(SectionTag.HEADER, EnabledFilters.not(anyTagFilter(SectionTag.HEADER, SectionTag.FOOTER)))),
      Pair.of("removeheader", removeSectionAction(SectionTag.HEADER)),

      Pair.of(
        "createfooter",
        createFilteredSectionAction(SectionTag.FOOTER, EnabledFilters.not(anyTagFilter(SectionTag.HEADER, SectionTag.FOOTER)))),
      Pair.of("removefooter", removeSectionAction(SectionTag.FOOTER)),

      Pair.of("createarticle", createSectionAction(SectionTag.ARTICLE)),
      Pair.of("removearticle", removeSectionAction(SectionTag.ARTICLE)),

      Pair.of("createaside", createSectionAction(SectionTag.ASIDE)),
      Pair.of("removeaside", removeSectionAction(SectionTag.ASIDE)),

      Pair.of("createnav", createSectionAction(SectionTag.NAV)),
      Pair.of("removenav", removeSectionAction(SectionTag.NAV)),

      Pair.of("createfigure", createSectionAction(SectionTag.FIGURE)),
      Pair.of("removefigure", removeSectionAction(SectionTag.FIGURE)),

      Pair.of(
        "createfigurecaption",
        createFilteredSectionAction(SectionTag.FIGCAPTION, anyTagFilter(SectionTag.FIGURE))),
      Pair.of("removefigurecaption", removeSectionAction(SectionTag.FIGCAPTION)),

      Pair.of("createblockquote", createSectionAction(SectionTag.BLOCKQUOTE)),
      Pair.of("removeblockquote", removeSectionAction(SectionTag.BLOCKQUOTE)),

      Pair.of("createsemanticsection", createSectionAction(SectionTag.SECTION)),
      Pair.of("removesemanticsection", removeSectionAction(SectionTag.SECTION)),

      Pair.of("creatediv", createSectionAction(SectionTag.DIV)),
      Pair.of("removediv", removeSectionAction(SectionTag.DIV))));

    // Assigned after the map, this combines with anyOf the filters for every tag the lookup holds.
    // The remove menu and properties action are therefore enabled inside any of those section
    // tags.
    sectionTagsFilter = EnabledFilters.anyOf((Collection) tagFilters.values());
  }

  /**
   * The order here sets the item order in the grouped menus. Once prefixed, each name forms an
   * actionsByName key, for example "create" plus "figurecaption" gives "createfigurecaption".
   */
  private static final List<String> sectionNames = Arrays.asList(
    "blockquote", "div", "semanticsection", "header", "footer", "article", "aside", "nav", "figure", "figurecaption");

  private static Collection<String> prefixedNames(final String prefix)
  {
    return Lists.mapList(new Mapper<String, String>()
    {
      @Override
      public String apply(final String s)
      {
        return prefix + s;
      }
    }, sectionNames);
  }

  @Override
  public Maybe<ActionEntry> create(final String descriptor)
  {
    if("createsection".equals(descriptor))
    {
      // The create menu itself needs only the common filters and not being in an embed div, while
      // each item keeps its own filters.
      final ActionBuilder capsule =
        ActionBuilder.ofIcon(ResourceStrings.getString(1548), IconLibrary.getInsertSectionMenuIcon()).withFilterList(
          _handler.commonFilters).withFilter(notInEmbedDivFilter);
      return
        Maybe.some(
          CapsuleActions.fromGroupItems(capsule, _handler.getActions(prefixedNames("create"))));
    }
    else if("removesection".equals(descriptor))
    {
      // The remove menu also requires being inside some section tag, so it is disabled where none
      // of its items could apply.
      final ActionBuilder capsule =
        ActionBuilder
          .ofIcon(ResourceStrings.getString(1549), IconLibrary.getRemoveSectionMenuIcon())
          .withFilterList(_handler.commonFilters).withFilter(sectionTagsFilter)
          .withFilter(notInEmbedDivFilter);
      return
        Maybe.some(
          CapsuleActions.fromGroupItems(capsule, _handler.getActions(prefixedNames("remove"))));
    }
    else if("propsection".equals(descriptor))
    {
      return
        Maybe.some(
          vanilla(
            ActionBuilder.named(ResourceStrings.getString(1904) + "...")
              .withMnemonic(KeyEvent.VK_D)
              .withFilterList(_handler.commonFilters).withFilter(sectionTagsFilter)
              .withFilter(notInEmbedDivFilter)
              .withListener(fire(TextEvent.SECTION_PROPERTIES_ACTION))));
    }
    else
    {
      // Per-tag descriptors such as "removenav" are resolved through the map built in the
      // constructor.
      return vanillaFromMap(actionsByName, descriptor);
    }
  }

  private final Map<String, Mapper<Unit, ActionBuilder>> actionsByName;

  /**
   * The common filters come first, then tagFilter, then notInEmbedDivFilter, each appended through
   * filterAction.
   */
  private Mapper<Unit, ActionBuilder> createFilteredSectionAction(
    final SectionTag sectionTag, final EnabledFilter tagFilter)
  {
    return
      filterAction(
        filterAction(createSectionAction(sectionTag), tagFilter),
        notInEmbedDivFilter);
  }

  private Mapper<Unit, ActionBuilder> createSectionAction(final SectionTag sectionTag)
  {
    // Create and remove actions differ only in the number passed to fire, 328 here and 329 in
    // removeSectionAction.
    return sectionAction(sectionTag, 328);
  }

  private Mapper<Unit, ActionBuilder> removeSectionAction(final SectionTag sectionTag)
  {
    // Remove actions are gated on their own tag's filter from the lookup and on not being in an
    // embed div.
    return
      filterAction(
        filterAction(sectionAction(sectionTag, 329), tagFilters.get(sectionTag)),
        notInEmbedDivFilter);
  }

  /**
   * Returns a mapper whose result is the wrapped mapper's builder with filterToAppend added
   * through withFilter.
   */
  private static Mapper<Unit, ActionBuilder> filterAction(
    final Mapper<Unit, ActionBuilder> action, final EnabledFilter filterToAppend)
  {
    return
      Functions.compose(
        new Mapper<ActionBuilder, ActionBuilder>()
        {
          @Override
          public ActionBuilder apply(final ActionBuilder in)
          {
            return in.withFilter(filterToAppend);
          }
        },
        action);
  }

  private Mapper<Unit, ActionBuilder> sectionAction(
    final SectionTag sectionTag,
    final int tag)
  {
    // Each get builds a new builder, taking the name and optional icon from SectionKind. It also
    // copies the handler's common filters into a list.
    return new Thunk<ActionBuilder>()
    {
      @Override
      public ActionBuilder get()
      {
        final SectionKind display = SectionKind.forTag(sectionTag);
        final ActionBuilder capsuleEntry = ActionBuilder.ofIconOption(display.getName(), display.icon);
        final List<EnabledFilter> commonFilters = Enumerations.iterableToList(_handler.commonFilters);
        return capsuleEntry.withListener(fire(tag, sectionTag)).withFilterList(commonFilters);
      }
    };
  }

  /**
   * Each tag is mapped through the filter lookup and the results are combined with anyOf. For
   * example, HEADER and FOOTER give a filter that matches inside either tag.
   */
  private EnabledFilter anyTagFilter(final SectionTag... tags)
  {
    final List<SectionTag> allTags = Arrays.asList(tags);
    return
      EnabledFilters.anyOf(
        Lists.mapList(
          tagFilters.asFunction,
          allTags));
  }
}
