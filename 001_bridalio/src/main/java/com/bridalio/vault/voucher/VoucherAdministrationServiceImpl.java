/*
 * Manages vouchers: it creates them one at a time, generates random batches, imports them from
 * CSV, marks them removed, and passes searches through to the DAO. Every write goes through
 * VoucherDao under the class-wide transaction. Generation asks the DAO which random codes are
 * still unused, and keeps asking until it has enough. Import and manual creation flush right after
 * each save, so a duplicate code fails on the row that caused it.
 */
package com.bridalio.vault.voucher;

import com.google.common.base.Joiner;
import com.opencsv.CSVReader;
import com.bridalio.appinfrastructure.business.configuration.ConfigurationService;
import com.bridalio.appinfrastructure.db.filtering.BaseFilter;
import com.bridalio.appinfrastructure.db.filtering.FilterResult;
import com.bridalio.vault.domain.Operator;
import com.bridalio.vault.exception.ErrorMessageKey;
import com.bridalio.vault.exception.IllegalInputException;
import com.bridalio.vault.util.DateUtil;
import com.bridalio.vault.util.Validate;
import com.bridalio.vault.util.configuration.ConfigurationProperties;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.input.BOMInputStream;
import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

@Service
@Transactional
class VoucherAdministrationServiceImpl implements VoucherAdministrationService {

	private static final Logger LOGGER = LoggerFactory.getLogger(VoucherAdministrationServiceImpl.class);

	/**
	 * Inclusive bounds for imported amounts. Generated and manually created vouchers only need to
	 * be above zero.
	 */
	private static final BigDecimal MINIMUM_IMPORT_AMOUNT = new BigDecimal("0.0001");
	private static final BigDecimal MAXIMUM_IMPORT_AMOUNT = new BigDecimal(1_000_000_000);

	private static final SecureRandom CODE_RANDOM = new SecureRandom();

	private VoucherDao voucherDao;

	/**
	 * Read once from configuration. It sets both the length of generated codes and the maximum
	 * length of imported codes.
	 */
	private Integer voucherCodeLength;

	private DateTimeFormatter formatter = DateTimeFormat.forPattern("YYYY-MM-dd");

	@Autowired
	public VoucherAdministrationServiceImpl(ConfigurationService configuration, VoucherDao voucherDao) {
		this.voucherDao = voucherDao;
		voucherCodeLength = configuration.getProperty(ConfigurationProperties.VOUCHER_CODE_LENGTH);
	}

	@Override
	public FilterResult<Voucher> filterVouchers(String code, BigDecimal amount, Operator operator, VoucherState state, DateTime expirationFromDate, DateTime expirationToDate, BaseFilter filter) {
		return voucherDao.filterVouchers(code, amount, operator, state, expirationFromDate, expirationToDate, filter);
	}

	@Override
	public void generateVouchers(BigDecimal amount, Integer amountToGenerate, DateTime expirationDate) {
		// Both checks run before any code is generated, so an invalid request touches no data.
		validateGeneratedVoucherAmount(amount);
		validateExpirationDate(expirationDate);

		Set<String> codes = new HashSet<>();
		// Rejected and duplicate codes leave the set short, so the loop asks again only for the
		// shortfall. If amountToGenerate is zero or negative, nothing is generated.
		while(codes.size() < amountToGenerate) {
			codes.addAll(getUnusedCodes(amountToGenerate - codes.size()));
		}

		// A pass can add more codes than still needed. For example, a request for 10 first yields
		// 12 candidates; if 11 are unused, limit keeps 10.
		codes.stream()
				.limit(amountToGenerate)
				.forEach(c -> voucherDao.save(Voucher.of(c, amount, expirationDate)));

	}

	@Override
	public int importVouchers(InputStream input) {
		// Declared outside the try so each catch block can name the values of the row that failed.
		String[] line = null;
		int importedVoucherCount = 0;
		// BOMInputStream drops a leading byte-order mark, so it does not end up in the first code.
		try (CSVReader csvReader = new CSVReader(new InputStreamReader(new BOMInputStream(input), Charset.forName("UTF-8")))) {

			while((line = csvReader.readNext()) != null) {
				Validate.isTrue(line.length>=2, ErrorMessageKey.VOUCHER_IMPORT_INVALID_FILE_FORMAT, "Line [%s] is not valid. At least 2 values are expected.", Joiner.on(",").join(line));
				String code = StringUtils.trim(line[0]);
				BigDecimal amount = new BigDecimal(StringUtils.trim(line[1]));
				// The date is read only when there are exactly three columns. A row such as
				// "ab12,25.50,2030-01-15" gets a date, but a date in a row with four or more
				// columns is ignored.
				DateTime expirationDate = (line.length == 3  && StringUtils.isNotBlank(line[2])) ? formatter.parseDateTime(StringUtils.trim(line[2])) : null;
				Validate.notBlank(code, ErrorMessageKey.VOUCHER_IMPORT_INVALID_CODE, "Voucher code is empty", code);
				Validate.isTrue(code.length() <= voucherCodeLength, ErrorMessageKey.VOUCHER_IMPORT_INVALID_CODE, "Voucher code [%s] is too long", code);
				Validate.isTrue(MINIMUM_IMPORT_AMOUNT.compareTo(amount) <= 0 && amount.compareTo(MAXIMUM_IMPORT_AMOUNT) <= 0, ErrorMessageKey.VOUCHER_IMPORT_INVALID_AMOUNT, "Invalid voucher import amount. Amount should be between [%f] and [%f], but was [%f]", MINIMUM_IMPORT_AMOUNT, MAXIMUM_IMPORT_AMOUNT, amount);
				Validate.isTrue(expirationDate == null || expirationDate.isAfter(DateUtil.nowUtc()), ErrorMessageKey.VOUCHER_IMPORT_INVALID_DATE, "Invalid import date. Date should be in the future, but was [%s]", expirationDate);
				voucherDao.save(Voucher.of(code, amount, expirationDate));
				// Flushing each row makes a duplicate code raise DataIntegrityViolationException
				// here, tied to the current line, rather than later at commit.
				voucherDao.flush();
				importedVoucherCount++;
			}

		} catch (IOException e) {
			throw new IllegalInputException(e, "Error during processing of input file.", ErrorMessageKey.VOUCHER_IMPORT_INVALID_FILE_FORMAT);
		} catch(NumberFormatException e) {
			throw new IllegalInputException(e, "Error during processing of input file. Invalid amount [%s] for code [%s]", ErrorMessageKey.VOUCHER_IMPORT_INVALID_FILE_FORMAT, line[1], line[0]);
		} catch(DataIntegrityViolationException e) {
			throw new IllegalInputException(e, "Error during processing of input file. Code [%s] was already used", ErrorMessageKey.VOUCHER_IMPORT_NON_UNIQUE_CODE, line[0]);
		} catch(IllegalArgumentException e) {
			throw new IllegalInputException(e, "Error during processing of input file. Expiration date [%s] has invalid format.", ErrorMessageKey.VOUCHER_IMPORT_INVALID_DATE_FORMAT, line[2]);
		}

		LOGGER.info("[{}] vouchers have been imported.", importedVoucherCount);
		return importedVoucherCount;
	}

	@Override
	public void removeVouchers(List<Long> voucherIds) {
		LOGGER.debug("Attempting to remove vouchers with ids [{}]", voucherIds);
		validateVoucherIdList(voucherIds);
		for (Voucher voucher : voucherDao.findVouchers(voucherIds)) {
			// Vouchers already in REMOVED are skipped, so repeated or overlapping calls are
			// harmless. Ids that match no voucher are not looked up.
			if(voucher.getState() != VoucherState.REMOVED) {
				// The lock is taken before the state change, so the update works on a locked row.
				voucherDao.lock(voucher);
				voucher.remove();
				voucherDao.update(voucher);
				LOGGER.info("Removed voucher [id:{}, code:{}]",
						voucher.getId(),
						voucher.getCode());
			} else {
				LOGGER.debug("Did not remove voucher [id:{}, code:{}]. Voucher was already removed.",
						voucher.getId(),
						voucher.getCode());
			}
		}
	}

	@Override
	public void createVoucher(String code, BigDecimal amount, DateTime expirationDate) {
		validateCreatedVoucherAmount(amount);
		validateExpirationDate(expirationDate);
		validateVoucherCode(code);
		try{
			voucherDao.save(Voucher.of(code, amount, expirationDate));
			// The flush makes a unique-code violation surface inside this try, where it becomes an
			// IllegalInputException.
			voucherDao.flush();
		} catch (DataIntegrityViolationException e) {
			throw new IllegalInputException("Voucher with code [%s] already exists", ErrorMessageKey.INVALID_VOUCHER_CODE, code);
		}
	}

	@Override
	public List<Voucher> findNewVouchersSince(DateTime from) {
		return voucherDao.findNewVouchersSince(from);
	}

	@Override
	public List<Voucher> findVouchersUpdatedSince(DateTime from) {
		return voucherDao.findVouchersUpdatedSince(from);
	}

	@Override
	public List<Voucher> getVouchersToTemplate(boolean exportSinceDate, DateTime fromDate, List<Long> voucherIds, MultipartFile template){
			// The template is only checked here, not read. It is checked before either branch, so
			// a wrong file fails even when no vouchers would match. When exportSinceDate is true,
			// voucherIds is ignored; otherwise fromDate is ignored.
			validateVoucherTemplate(template);
			if (exportSinceDate){
				return findNewVouchersSince(fromDate);
			} else {
				return findAllNewVouchers(voucherIds);
			}
	}

	private void validateVoucherIdList(List<Long> voucherIds) {
		Validate.notNull(voucherIds, "voucherIds cannot be null");
	}

	private Collection<String> getUnusedCodes(int count) {
		List<String> codes = generateCodes(count);
		return voucherDao.getUnusedSubsetOfCodes(codes);
	}

	private List<String> generateCodes(Integer count) {
		List<String> list = new LinkedList<>();
		// Asks for 20% more codes than needed, to cover codes the DAO reports as used. The cast
		// truncates, so counts below 5 get no extra (4 × 1.2 = 4.8 becomes 4), while 10 becomes
		// 12.
		int paddedCount = (int)(count*1.2);
		for(int i = 1; i<= paddedCount; i++) {
			// Codes use letters and digits and are then lowercased, so upper and lower case count
			// as one code.
			list.add(RandomStringUtils.random(voucherCodeLength, 0, 0, true, true, null, CODE_RANDOM).toLowerCase());
		}
		return list;
	}

	private void validateGeneratedVoucherAmount(BigDecimal amount) {
		// compareTo returns 1 only when amount is above zero, so zero and negative amounts fail.
		Validate.isTrue(amount.compareTo(BigDecimal.ZERO) == 1, ErrorMessageKey.INVALID_GENERATE_VOUCHER_AMOUNT, "The rounded amount [%f] of generated voucher has to be greater than 0.",  amount);
	}

	private void validateCreatedVoucherAmount(BigDecimal amount) {
		Validate.isTrue(amount.compareTo(BigDecimal.ZERO) == 1, ErrorMessageKey.INVALID_VOUCHER_AMOUNT, "Voucher amount [%f] has to be greater than 0.",  amount);
	}

	private void validateExpirationDate(DateTime expirationDate) {
		// A null date is accepted. A non-null date must be later than the current UTC time.
		Validate.isTrue(expirationDate == null || expirationDate.isAfter(DateUtil.nowUtc()), ErrorMessageKey.INVALID_VOUCHER_EXPIRATION_DATE, "Expiration date must be in the future.");
	}

	private void validateVoucherCode(String code) {
		Validate.notBlank(code, "Voucher code cannot be empty.");
	}

	private void validateVoucherTemplate(MultipartFile template){
		String extension = FilenameUtils.getExtension(template.getOriginalFilename());
		// The comparison is case-sensitive, so "x.DOCX" is rejected, as is a name with no
		// extension.
		Validate.isTrue("docx".equals(extension), ErrorMessageKey.VOUCHER_TEMPLATE_UNSUPPORTED_FILE, "The uploaded voucher template file does not have the supported format.");
	}

	private List<Voucher> findAllNewVouchers(List<Long> ids){
		return voucherDao.findAllNewVouchers(ids);
	}

}
