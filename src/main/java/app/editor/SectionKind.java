/*
 * Lists section kinds, each with a name string key, a label string key and an optional icon;
 * FIGCAPTION has no icon. getName and getLabel resolve their keys through ResourceStrings at call
 * time. forTag looks a SectionTag up in a table built by EnumLookup.pairByOrdinal from the two
 * enums.
 */
package app.editor;

import com.lorvoria.editlive.model.html.SectionTag;

import javax.swing.Icon;

public enum SectionKind
{
	ARTICLE(1670, 1671, Maybe.some(IconLibrary.getInsertArticleIcon())),
	
	ASIDE(1672, 1673, Maybe.some(IconLibrary.getInsertAsideIcon())),
	
	BLOCKQUOTE(1674, 1675, Maybe.some(IconLibrary.getInsertBlockQuoteIcon())),
	
	DIV(1676, 1677, Maybe.some(IconLibrary.getInsertDivArticleIcon())),
	
	FIGCAPTION(1678, 1679, Maybe.<Icon>empty()),

	FIGURE(1680, 1681, Maybe.some(IconLibrary.getInsertFigureIcon())),
	
	FOOTER(1682, 1683, Maybe.some(IconLibrary.getInsertFooterIcon())),
	
	HEADER(1684, 1685, Maybe.some(IconLibrary.getInsertHeaderIcon())),
	
	NAV(1686, 1687, Maybe.some(IconLibrary.getInsertNavigationIcon())),
	
	SECTION(1545, 1546, Maybe.some(IconLibrary.getInsertSectionIcon())),
	
	;
	
	public final String getLabel() {
		return ResourceStrings.getString(labelKey);
	}

	public final String getName() {
		return ResourceStrings.getString(nameKey);
	}
	
	public static SectionKind forTag(SectionTag tag) {
		return tagLookup.get(tag);
	}

	/**
	 * The first int is the name key and the second the label key, so SECTION resolves its name
	 * from 1545 and its label from 1546.
	 */
	private SectionKind(int nameKey, int labelKey, Maybe<Icon> icon) {
		this.nameKey = nameKey;
		this.labelKey = labelKey;
		this.icon = icon;
	}
	
	private final int nameKey;
	private final int labelKey;
	public final Maybe<Icon> icon;
	
	private static final EnumLookup<SectionTag,SectionKind> tagLookup = EnumLookup.pairByOrdinal(SectionTag.class, SectionKind.class);
}// enum SectionKind
