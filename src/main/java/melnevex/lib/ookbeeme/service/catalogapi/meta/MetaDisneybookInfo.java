/*
 * Book entry whose isDisney always reports true, whatever the JSON flag said.
 */
package melnevex.lib.ookbeeme.service.catalogapi.meta;

public class MetaDisneybookInfo extends MetaBookInfo
{
  @Override
  public boolean isDisney()
  {
    return true;
  }
}
