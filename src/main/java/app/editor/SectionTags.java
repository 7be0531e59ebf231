/*
 * Static helpers over SectionTag. sectionsOfTag uses Iterables.findFirst over every SectionTag
 * constant to return the first whose tag field is the same object as the given HTML.Tag.
 * isSectionTag wraps SectionTag.isSection as a Mapper.
 */
package app.editor;

import com.lorvoria.editlive.model.html.SectionTag;

import java.util.EnumSet;

import javax.swing.text.html.HTML;

public final class SectionTags
{
	public static Maybe<SectionTag> sectionsOfTag(final HTML.Tag tag) {
		return Iterables.findFirst(tagMatcher(tag), EnumSet.allOf(SectionTag.class));
	}

	public static final Mapper<HTML.Tag,Boolean> isSectionTag = new Mapper<HTML.Tag,Boolean>(){
		@Override public final Boolean apply(HTML.Tag tag) {
			return SectionTag.isSection(tag);
		}
	};

	public static Mapper<SectionTag, Boolean> tagMatcher(final HTML.Tag tag)
	{
		return new Mapper<SectionTag, Boolean>()
		{
			@Override public final Boolean apply(SectionTag sectionTag)
			{
				return sectionTag.tag==tag;
			}

		};
	}
}// /SectionTags
